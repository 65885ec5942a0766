/*
 * Describes anything that has an id, a name, base prices and discount prices.
 */
package de.brilaro.cewe.xtci.model;

public interface PricesContainer {
	int getId();

	String getName();

	Prices getBasePrices();

	Prices getDiscountPrices();
}
