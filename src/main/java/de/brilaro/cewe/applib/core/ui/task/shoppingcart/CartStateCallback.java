package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

/**
 * Told by the shopping cart view when the cart has become empty.
 */
public interface CartStateCallback {
    void onCartEmpty();
}
