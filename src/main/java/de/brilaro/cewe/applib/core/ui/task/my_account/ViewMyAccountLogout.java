/*
 * Shows the inflated logout layout and wires its logout button: a click clears the cart module's
 * stored password, puts the button into a disabled loading state and starts an asynchronous logout
 * through the given service. Both outcomes re-enable the button; success then runs onSuccess,
 * failure shows an error dialog and then runs onError, and either callback may be null.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;

public class ViewMyAccountLogout extends FrameLayout
{

	private FutureManager mFutureManager;

	public ViewMyAccountLogout(Context ctx, XTCIService xtciService, Runnable onError, Runnable onSuccess)
	{
		super(ctx);


		// Inflated without a parent, so the layout's root is added as this frame's only child.
		final View view = LayoutInflater.from(ctx).inflate(R.layout.my_account_logout, null);
		addView(view);


		mFutureManager = new SilentFutureManager();

		final ButtonWithLoadingIndicator indicator=(ButtonWithLoadingIndicator) view.findViewById(R.id.button_logout);
		indicator.setText(getContext().getString(R.string.my_account_logout_button_text));
		indicator.setOnClickListener(view1 -> {

			CWMCart cart=UIController.getInstance(ctx).getCEWE().getModule(CWMCart.class);
			// The password is cleared before the request is sent, so it is gone even if the logout
			// fails.
			cart.clearPassword();
			indicator.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);

			// The request goes through the shared DefaultFutureManager instance; its callbacks
			// restore the button before running either optional callback.
			DefaultFutureManager.getInstance(ctx).prepare(xtciService.logoutAsync()).attach().addCallback(new PostFutureCallback<Void>()
			{
				@Override
				protected void onCompleted(Void result)
				{
					indicator.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
					if (onSuccess != null)
					{
						onSuccess.run();
					}
				}

				@Override
				protected void onFailed(Throwable t)
				{
					indicator.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
					DefaultFutureManager.showExceptionDialog(ViewMyAccountLogout.this.getContext(), t, null, null, null);
					if (onError != null)
					{
						onError.run();
					}
				}
			});

		});
	}
}
