/*
 * Callbacks through which the express checkout reports needed logins, rebuilt models, failures,
 * and the start and end of background work.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

public interface ExpressCheckoutListener {
    void onNeedLogin(Runnable onLoggedInAgain);

    void onCriticalFail(Throwable t);

    void onFailed(Throwable t);

    void onCheckoutChanged(ModelExpressCheckout mdlExpressCheckout);

    void onStartBackgroundTask();

    void onStopBackgroundTask();

}
