/*
 * A provincial sales tax that reuses the parent sales tax type and only renames the XML root to
 * provincial_sales_tax.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "provincial_sales_tax")
public class OrderDeclarationProvincialSalesTax extends OrderDeclarationSalesTax {

	public OrderDeclarationProvincialSalesTax() {
		super();
	}

	/**
	 * Builds an instance and sets only the price, leaving every other inherited field at its
	 * default.
	 */
	public static OrderDeclarationProvincialSalesTax createFromPrice(int price) {
		OrderDeclarationProvincialSalesTax provincialSalesTax = new OrderDeclarationProvincialSalesTax();
		provincialSalesTax.setPrice(price);
		return provincialSalesTax;
	}

}
