/*
 * Names coupon kinds, each paired with the string id returned by getId; there is no lookup from
 * id.
 */
package de.brilaro.cewe.xtci.enums;

public enum CouponType {
	VALUE ("value"),
	PERCENTAGE ("percentage"),
	QUANTITY ("quantity"),
	PERCENT ("percent");
	
	private final String id;
	
	private CouponType(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
}
