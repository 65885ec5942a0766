/*
 * An abstract UI state for the express checkout that registers under "expressCheckout", takes the
 * controller's default background and holds one frame as its only child. Subclasses put their
 * screen into that frame with setContentView, which replaces any earlier content. Measuring and
 * layout are passed only to this frame, and the back button returns to the prior UI state.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

/**
 * UIState fuer den Express-Checkout mit austauschbarem Inhalt
 */
public abstract class AbsUISCheckoutExpress<UICtrl extends UIController<?>, Act extends AbsActivityCewe<? extends AbsApplicationCewe>>
		extends AbsUIS<UICtrl, Act>
{
	private LayoutFrame mViewContent;
	/**
	 * Not assigned here, and kept protected so subclasses can fill and read it.
	 */
	protected CartOrderpartsCalculations mCalculatedCart;

	public AbsUISCheckoutExpress(final UICtrl ctrl) throws SwitchingException
	{
		super(ctrl, "expressCheckout");
		setBackgroundColor(ctrl.getDefaultColorBackground(), false);
		mViewContent = new LayoutFrame(mContext);
		addView(mViewContent);
	}

	public void setContentView(final View view)
	{
		// Clearing the frame first keeps at most one content view inside it.
		mViewContent.removeAllViews();
		// A value of -1 means MATCH_PARENT, so the content fills the frame in both directions.
		mViewContent.addView(view, new ActionBar.LayoutParams(-1, -1));
	}

	@Override
	public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		// The controller's size is used instead of the passed right and bottom, so the frame spans
		// the controller's width and reaches down to the controller's height.
		final int w = mController.getWidth();
		final int h = mController.getHeight();

		ViewGroup content = mViewContent;
		if (content != null)
		{
			content.layout(0, top, w, h);
		}
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		ViewGroup content = mViewContent;
		if (content != null)
		{
			content.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean dispatchBackButtonClick()
	{
		// Returning true marks the back press as handled after switching states.
		goBackToPriorUIState();
		return true;
	}
}
