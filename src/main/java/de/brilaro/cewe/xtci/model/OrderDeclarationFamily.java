/*
 * Maps the family attributes of an order declaration: which part this is, how many parts exist,
 * product totals and a string id. All counts are boxed Integers, so an attribute that is absent
 * stays null instead of 0. The class overrides hashCode from these five fields.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "family")
public class OrderDeclarationFamily {
	/**
	 * Boxed so a missing current_part is distinguishable from an explicit 0; the same holds for
	 * the three totals below.
	 */
	@Attribute(name = "current_part")
	private Integer currentPart;
	@Attribute(name = "total_parts")
	private Integer totalParts;
	@Attribute(name = "total_products_sum")
	private Integer totalProductsSum;
	@Attribute(name = "total_products_quantity")
	private Integer totalProductsQuantity;
	@Attribute(name = "id")
	private String id;

	public Integer getCurrentPart() {
		return currentPart;
	}

	public void setCurrentPart(Integer currentPart) {
		this.currentPart = currentPart;
	}

	public Integer getTotalParts() {
		return totalParts;
	}

	public void setTotalParts(Integer totalParts) {
		this.totalParts = totalParts;
	}

	public Integer getTotalProductsSum() {
		return totalProductsSum;
	}

	public void setTotalProductsSum(Integer totalProductsSum) {
		this.totalProductsSum = totalProductsSum;
	}

	public Integer getTotalProductsQuantity() {
		return totalProductsQuantity;
	}

	public void setTotalProductsQuantity(Integer totalProductsQuantity) {
		this.totalProductsQuantity = totalProductsQuantity;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Treats a null count or a null id as 0, so it is null-safe for every field.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields enter in a fixed order, so swapping values between fields changes the hash; with
		// all five null the result is 31 multiplied five times, 28629151.
		result = prime * result + ((currentPart == null) ? 0 : currentPart.hashCode());
		result = prime * result + ((totalParts == null) ? 0 : totalParts.hashCode());
		result = prime * result + ((totalProductsSum == null) ? 0 : totalProductsSum.hashCode());
		result = prime * result + ((totalProductsQuantity == null) ? 0 : totalProductsQuantity.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

}
