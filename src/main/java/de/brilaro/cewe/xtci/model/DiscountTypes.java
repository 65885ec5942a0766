/*
 * Wraps the discount_types element, collecting each discount_type entry into a list of
 * DiscountType objects that the getter returns as held.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "discount_types")
public class DiscountTypes implements Serializable {
	@ElementList(entry = "discount_type")
	private List<DiscountType> discountTypes;

	public List<DiscountType> getDiscountTypes() {
		return discountTypes;
	}
}
