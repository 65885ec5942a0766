/*
 * Order model of a postcard project that also supplies its shipping address.
 */
package de.brilaro.cewe.postcard;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.xtci.model.Address;

public interface PostcardOrderModel extends OrderTxTModelGenerator {
   Address getShippingAddress();
}
