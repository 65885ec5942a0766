/*
 * Shop-categories request with no fields of its own; everything comes from ClientRequest.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.cewe.xtci.model.ClientRequest;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "shopcategories_request")
public class ShopCategoriesRequest extends ClientRequest {

}
