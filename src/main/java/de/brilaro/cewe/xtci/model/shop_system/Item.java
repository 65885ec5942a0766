package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * One entry of the gift shop: either a category or a product.
 */
@Root(name = "item")
public class Item implements Serializable {
	@Element
	private Category category;
	@Element
	private Product product;

	public Category getCategory() {
		return category;
	}

	public Product getProduct() {
		return product;
	}
}
