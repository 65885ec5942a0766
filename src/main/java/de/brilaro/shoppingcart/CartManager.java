package de.brilaro.shoppingcart;

import de.brilaro.core.concurrent.ListenableFuture;

/**
 * Changes a {@link Cart} and has it calculated by the order service.
 */
public interface CartManager {
    Cart getCart();

    /**
     * A copy of the cart that later changes of the cart don't reach.
     */
    Cart copyCart();

    /**
     * Adds one order of the project with that content id.
     */
    void addOrder(String contentId);

    /**
     * Removes every order of the project with that content id.
     */
    void removeAll(String contentId);

    void remove(Order order);

    /**
     * Replaces the order by one of the same id and project with that count.
     */
    void setCount(Order order, int count);

    /**
     * Removes all orders and resets the properties.
     */
    void resetCart();

    /**
     * Sets the properties that the order service gives (input source, currency …) anew.
     */
    void resetProperties();

    /**
     * Calculates a copy of the cart as it is now, off the calling thread.
     */
    ListenableFuture<CartOrderpartsCalculations> getCartCalculation();
}
