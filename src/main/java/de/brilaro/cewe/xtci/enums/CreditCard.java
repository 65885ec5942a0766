/*
 * Pairs card brands with a numeric id and a brand string, and resolves an id back to a constant.
 */
package de.brilaro.cewe.xtci.enums;

public enum CreditCard {
	VISA (0, "VISA"),
	MASTER_CARD (1, "MasterCard"),
	AMERICAN_EXPRESS (2, "AMEX"),
	CARTE_BLUE_NATIONALE (3, "CBN"),
	/**
	 * Shares id 3 and brand "CBN" with the constant above.
	 */
	CARTE_BLUE (3, "CBN"),
	DANKORT (4, "Dankort"),
	MAESTRO (8, "Maestro");
	
	private final int id;
	private final String brandId;
	
	private CreditCard(int id, String brandId){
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
	 * Scans in declaration order, so fromId(3) returns CARTE_BLUE_NATIONALE; unlisted ids such as
	 * 5 give null.
	 */
	public static CreditCard fromId(int id) {
		for (CreditCard creditCard : values()) {
			if (creditCard.id == id) {
				return creditCard;
			}
		}
		return null;
	}
	
}
