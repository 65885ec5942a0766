/*
 * Shop-categories response that adds one content element to XTCIResponse, exposed through a getter
 * and setter.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.cewe.xtci.model.XTCIResponse;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "shopcategories")
public class ShopCategoriesResponse extends XTCIResponse {

	@Element
	private ShopCategoriesResponseContent content;

	/**
	 * Null until content is set or read in.
	 */
	public ShopCategoriesResponseContent getContent() {
		return content;
	}

	public void setContent(ShopCategoriesResponseContent content) {
		this.content = content;
	}

}
