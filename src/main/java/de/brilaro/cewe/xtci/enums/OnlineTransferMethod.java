/*
 * One transfer method with a numeric id and a brand string, resolvable from its id.
 */
package de.brilaro.cewe.xtci.enums;

public enum OnlineTransferMethod {
	IDEAL (0, "iDEAL");
	
	private final int id;
	private final String brandId;
	
	private OnlineTransferMethod(int id, String brandId){
		this.id = id;
		this.brandId = brandId;
	}
	
	public int getId(){
		return id;
	}
	
	public String getBrandId() {
		return brandId;
	}
	
	/**
	 * Returns null for any id other than 0, the only one defined.
	 */
	public static OnlineTransferMethod fromId(int id) {
		for (OnlineTransferMethod type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
