package de.brilaro.shoppingcart;

/**
 * The kinds of aggregated costs of a calculated cart or shipping group.
 */
public enum CostType {
    TOTAL,
    PRODUCT_SUM,
    SHIPPING,
    SHIPMENT_FEE,
    PAYMENT_FEE,
    SALES_TAX,
    PROVINCIAL_SALES_TAX,
    REFUND_COUPON,
    LANDLINE
}
