package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

/**
 * The shopping cart screen's model: the cart's state (recommendations, available delivery types
 * and shipment methods) and its calculation, which is null when the cart could not be calculated.
 */
public class ModelShoppingCart {
    private final CartState mCartState;
    private final CartOrderpartsCalculations mCalcCart;

    public ModelShoppingCart(CartState cartState, CartOrderpartsCalculations calcCart) {
        mCartState = cartState;
        mCalcCart = calcCart;
    }

    public CartState getCartState() {
        return mCartState;
    }

    public CartOrderpartsCalculations getCalcCart() {
        return mCalcCart;
    }
}
