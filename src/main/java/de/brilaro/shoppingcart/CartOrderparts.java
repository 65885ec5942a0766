/*
 * Holds a cart converted into orders with their parts, together with the properties and the cart
 * they came from. The constructor stores each argument as given, without copying it, and the
 * getters return them unchanged.
 */
package de.brilaro.shoppingcart;

import de.brilaro.core.collections.TypedMap;

import java.util.List;

/**
 * The cart's orders, each with the articles it consists of.
 */
public class CartOrderparts {
    private final List<OrderWithParts> mOrders;
    private final TypedMap mProperties;
    private final Cart mOriginalCart;

    public CartOrderparts(List<OrderWithParts> orders, TypedMap properties, Cart originalCart) {
        mOrders = orders;
        mProperties = properties;
        mOriginalCart = originalCart;
    }

    public List<OrderWithParts> getOrders() {
        return mOrders;
    }

    public TypedMap getProperties() {
        return mProperties;
    }

    public Cart getOriginalCart() {
        return mOriginalCart;
    }
}
