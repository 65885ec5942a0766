/*
 * Discount kinds keyed by one-character codes, with a lookup from code to constant and a list of
 * all constants.
 */
package de.brilaro.cewe.xtci.enums;

import de.brilaro.core.collections.Collections;

import java.util.List;

public enum DiscountType {
	/**
	 * A dash, not a letter, stands for no discount.
	 */
	NONE ("-"),
	QUANTITY ("B"),
	PACKAGES_EXCLUDING_TRANSFER ("L"),
	PACKAGES_INCLUDING_TRANSFER ("P"),
	INHERITED_FOR_ADDONS ("I"),
	QUANTITY_FOR_TRANSFER ("F"),
	THRESHOLD_FOR_TRANSFER ("Z"),
	QUANTITY_FOR_EXPRESS ("X"),
	PHOTO_BASE_PRICE ("W"),
	/**
	 * Lower-case w is a distinct code from the upper-case W above.
	 */
	PHOTO_ADDITIONAL_PRICE ("w"),
	PHOTO_QUANTITY ("Y"),
	PHOTOPACKS ("U")
	;
	
	private final String id;
	
	private DiscountType(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
	/**
	 * Uses equals, so codes are case-sensitive: "W" gives PHOTO_BASE_PRICE, "w" gives
	 * PHOTO_ADDITIONAL_PRICE, and an unknown code or null gives null.
	 */
	public static DiscountType fromId(String id) {
		for (DiscountType discountType : values()) {
			if (discountType.id.equals(id)) {
				return discountType;
			}
		}
		return null;
	}
	
	/**
	 * Built from values(), so it holds every constant, NONE included.
	 */
	public static List<DiscountType> all() {
		return Collections.asList(values());
	}
}
