/*
 * Marker interface that joins the order-text generator type to the photoscreen package.
 */
package de.brilaro.cewe.photoscreen;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;

public interface PhotoscreenOrderModel extends OrderTxTModelGenerator {
}
