/*
 * Frame that layers the checkout view over a waiting view. The waiting view is added first and the
 * checkout view second, so FrameLayout draws the checkout view on top. The waiting view starts
 * hidden; the screen shows and hides it around background tasks, and the remaining methods forward
 * to the checkout view.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.widget.FrameLayout;

import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.cewe.applib.core.ui.UIController;

public class ViewExpressCheckoutParent
        extends FrameLayout
{
    private WaitingView          mWaitingView;
    private ViewExpressCheckout mViewExpressCheckout;

    public ViewExpressCheckoutParent(UIController ctrl, ExpressCheckout checkout, boolean scrollToVoucherEntry)
    {
        super(ctrl.getContext());

        mWaitingView = new WaitingView(getContext());
        addView(mWaitingView);

        mViewExpressCheckout = new ViewExpressCheckout(ctrl, checkout, scrollToVoucherEntry);
        addView(mViewExpressCheckout);

        // Starts hidden until the screen's onStartBackgroundTask calls showWait.
        hideWait();
    }

    public ViewExpressCheckout getViewExpressCheckout()
    {
        return mViewExpressCheckout;
    }

    protected void showWait()
    {
        mWaitingView.showWait();
    }

    protected void hideWait()
    {
        mWaitingView.hideWait();
    }

    public void scrollDown() {
        mViewExpressCheckout.scrollDown();
    }

    public void enableBtnBuy() {
        mViewExpressCheckout.enableBtnBuy();
    }

    public void onPause() {
        if (mViewExpressCheckout != null) {
            mViewExpressCheckout.onPause();
        }
    }
}
