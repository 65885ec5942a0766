/*
 * Marker interface that adds nothing to OrderTxTModelGenerator for poster orders.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;

public interface PosterOrderModel extends OrderTxTModelGenerator {
}
