/*
 * Wraps a deferred call to OrderPreparationActivity.resumePurchase, fixing the template and cart
 * calculations at construction so any Callable-based executor can run it later; call always
 * returns null.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import de.brilaro.shoppingcart.CartOrderpartsCalculations;

import java.util.concurrent.Callable;

public final class StartOrResumePurchaseTask implements Callable {
    private final String template;
    private final CartOrderpartsCalculations calculations;
    private final OrderPreparationActivity activity;

    public StartOrResumePurchaseTask(OrderPreparationActivity activity, String template, CartOrderpartsCalculations calculations) {
        this.activity = activity;
        this.template = template;
        this.calculations = calculations;
    }

    @Override
    public final Object call() {
        activity.resumePurchase(template, calculations);
        return null;
    }
}
