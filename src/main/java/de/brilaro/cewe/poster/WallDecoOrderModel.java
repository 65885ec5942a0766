/*
 * Extends OrderTxTModelGenerator without adding members; WallDecoOrderTxTModelGenerator implements
 * it.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;

public interface WallDecoOrderModel extends OrderTxTModelGenerator {
}
