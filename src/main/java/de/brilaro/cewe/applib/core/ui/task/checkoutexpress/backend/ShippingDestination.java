package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

/**
 * A destination that the cart's orders may be shipped to, as the checkout state lists them.
 */
public class ShippingDestination {
}
