/*
 * Holds a sales tax price as a single int attribute, with a factory that builds an instance from a
 * price and a hash computed only from that price.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "sales_tax")
public class OrderDeclarationSalesTax {

	/**
	 * The price of the sales tax
	 */
	@Attribute(name = "price")
	private int price;

	public static OrderDeclarationSalesTax createFromPrice(final int price) {
		final OrderDeclarationSalesTax sta = new OrderDeclarationSalesTax();
		sta.setPrice(price);
		return sta;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a price of 5 gives 31 * 1 + 5 = 36.
		result = prime * result + price;
		return result;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(final int price) {
		this.price = price;
	}

}
