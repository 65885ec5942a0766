/*
 * Two modes, each keyed by a lowercase string id, with a lookup from that id.
 */
package de.brilaro.cewe.xtci.enums;

public enum DOI {
	NONE ("none"),
	SENDHASH ("sendhash");
	
	private final String id;
	
	private DOI(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
	/**
	 * Exact, case-sensitive match: "none" gives NONE, while "NONE" or null gives null.
	 */
	public static DOI getDOIById(String string) {
		if (NONE.id.equals(string)) 
			return NONE;
		else
			if (SENDHASH.id.equals(string))
				return SENDHASH;
		return null;
	}
}
