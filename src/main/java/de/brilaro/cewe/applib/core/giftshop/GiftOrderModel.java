/*
 * Marker type for gift order-text generators, adding no members of its own.
 */
package de.brilaro.cewe.applib.core.giftshop;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;

public interface GiftOrderModel extends OrderTxTModelGenerator{

}
