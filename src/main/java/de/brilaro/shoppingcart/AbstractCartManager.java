/*
 * Keeps the order bookkeeping of a cart: adds, removes and recounts orders by editing the cart's
 * order list in place, without committing it. Each Order is immutable, so a new count replaces the
 * entry. A calculation is made on a copy of the cart through the abstract
 * createCartWithCalculation, which is submitted to GCD. Subclasses supply the conversion and the
 * reset.
 */
package de.brilaro.shoppingcart;

import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;

import java.util.List;

/**
 * The order bookkeeping of a {@link CartManager}; the conversion of a cart into priced order
 * parts is left to the service's manager.
 */
public abstract class AbstractCartManager implements CartManager {
    private final Cart mCart;

    /**
     * A cart that cannot be converted into order parts or calculated.
     */
    public static class ConversionException extends Exception {
        public ConversionException(Throwable cause) {
            super(cause);
        }
    }

    protected AbstractCartManager(Cart cart) {
        mCart = cart;
    }

    protected abstract CartOrderparts createCartWithParts(Cart cart) throws ConversionException;

    /**
     * Runs inside the submitted task on a copy of the cart, never on the cart this manager holds.
     */
    protected abstract CartOrderpartsCalculations createCartWithCalculation(Cart cart) throws ConversionException;

    protected abstract void clearAndReset(Cart cart);

    @Override
    public Cart getCart() {
        return mCart;
    }

    @Override
    public Cart copyCart() {
        return new Cart(mCart);
    }

    /**
     * An order id that no order of the cart has.
     */
    protected int getNextId() {
        // Starting from 0 gives id 1 for an empty cart; ids 3 and 7 give 8, and gaps left by
        // removed orders are not filled.
        int max = 0;
        for (Order order : mCart.getOrders()) {
            max = Math.max(max, order.getId());
        }
        return max + 1;
    }

    @Override
    public void addOrder(String contentId) {
        mCart.getOrders().add(new Order(getNextId(), contentId, 1));
    }

    @Override
    public void removeAll(String contentId) {
        List<Order> orders = mCart.getOrders();
        // Walking backwards means a removal only shifts entries that have already been checked.
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getContentId().equals(contentId)) {
                orders.remove(i);
            }
        }
    }

    @Override
    public void remove(Order order) {
        // Order does not override equals, so only the same instance is removed.
        mCart.getOrders().remove(order);
    }

    @Override
    public void setCount(Order order, int count) {
        List<Order> orders = mCart.getOrders();
        int index = orders.indexOf(order);
        if (index >= 0) {
            // The new order keeps the old one's id and list position, and a count not in the list
            // changes nothing.
            orders.set(index, new Order(order.getId(), order.getContentId(), count));
        }
    }

    @Override
    public void resetCart() {
        clearAndReset(mCart);
    }

    @Override
    public ListenableFuture<CartOrderpartsCalculations> getCartCalculation() {
        // The copy is made on the calling thread before submitting, so edits made after this call
        // don't change the calculation.
        final Cart copy = copyCart();
        return GCD.submit("cart calculation", () -> createCartWithCalculation(copy));
    }
}
