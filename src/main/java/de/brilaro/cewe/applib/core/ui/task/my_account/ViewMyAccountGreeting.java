/*
 * Builds the account overview header. A greeting title is filled in once the billing address
 * loads, and a card for the last used store is appended if one is returned. Both lookups run
 * asynchronously and update the layout from their callbacks. So the greeting block is added first,
 * and the store card, when present, ends up below it.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.PostFutureCallback;

public class ViewMyAccountGreeting extends LinearLayout {
    public ViewMyAccountGreeting(final UIController controller, final XTCIService xtciService, final Runnable onError) {
        super(controller.getContext());
        setOrientation(VERTICAL);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(VERTICAL);

        // Twice the standard margin, used on all sides of both the greeting block and the store
        // card.
        final int padding = UIProperties.GetMargin() * 2;

        final TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setText(R.string.nav_account);
        // Placeholder text until the billing address arrives and replaces it with the formatted
        // greeting.
        title.setTextAppearance(getContext(), R.style.TextAppearance_Small);
        linearLayout.addView(title);

        linearLayout.setPadding(padding, padding, padding, padding);

        xtciService.getBillingAddressAsync().addCallback(new PostFutureCallback<Address>()
        {
            @Override
            protected void onCompleted(final Address result)
            {

                // First and last name are joined with a space; a null name part appears as the
                // text "null" because of Java string concatenation.
                final String formatString = getContext().getString(R.string.my_account_overview_greeting_text, result.getFirstname() + " " + result.getLastname());
                title.setText(formatString);
            }

            @Override
            protected void onFailed(final Throwable t)
            {
                // On failure the greeting is still shown, with an empty name, before the error
                // dialog and onError.
                final String formatString = getContext().getString(R.string.my_account_overview_greeting_text, "");
                title.setText(formatString);
                DefaultFutureManager.showExceptionDialog(getContext(), t, null, null, null);
                if (onError != null) {
                    onError.run();
                }
            }
        });
        addView(linearLayout);
        xtciService.getLastStoreAsync().addCallback(new FutureCallback<StoreLocation>()
        {
            @Override
            public void onSuccess(final StoreLocation result)
            {
                // A null store means no last store exists, so no card is added.
                if (result != null) {
                    // Unlike the PostFutureCallbacks above, this plain FutureCallback adds the
                    // store card through main.run.
                    main.run(() -> {
                        LinearLayout linearLayout = new ViewLastFilial(controller.getContext(), result);
                        linearLayout.setPadding(padding, padding, padding, padding);
                        addView(linearLayout);
                    });
                }
            }

            @Override
            public void onFailure(final Throwable t)
            {
                // this case is skipped
            }
        });
    }
}
