package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * The top level of the gift shop: categories and products.
 */
@Root(name = "content")
public class ShopCategoriesResponseContent implements Serializable {
	@ElementList(entry = "item")
	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
