/*
 * Checks that CEWECartManager.updateCart leaves a cart's orders in their original sequence. The
 * state keys those orders in a HashMap, whose iteration order need not match insertion.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import static org.junit.Assert.assertEquals;

import de.brilaro.core.collections.TypedMap;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Copying a checkout state back into the cart keeps the sequence of the cart's orders.
 */
public class CEWECartManagerTest {
    /**
     * Builds a CartState from the given orders, with an empty TypedMap and an empty collection for
     * every other field.
     */
    private static CartState state(Map<Order, List<OrderPart>> orders) {
        return new CartState(orders, TypedMap.createEmpty(), new HashSet<>(), new HashSet<>(), new HashSet<>(),
                new HashSet<>(), new HashSet<>(), new ArrayList<>(), new HashSet<>());
    }

    @Test
    public void updateCartKeepsTheSequenceOfOrders() {
        List<Order> orders = new ArrayList<>();
        Map<Order, List<OrderPart>> parts = new HashMap<>();
        // Twenty orders make it unlikely that the HashMap's iteration order matches the list order
        // by chance.
        for (int i = 0; i < 20; i++) {
            orders.add(new Order(i, "project" + i, 1));
            parts.put(orders.get(i), Collections.<OrderPart>emptyList());
        }
        Cart cart = new Cart();
        // The cart gets a copy, so the original list remains the expected sequence even if the
        // cart's list is reordered.
        cart.setOrders(new ArrayList<>(orders));
        CEWECartManager manager = new CEWECartManager(null, null);

        manager.updateCart(state(parts), cart);
        assertEquals(orders, cart.getOrders());
    }
}
