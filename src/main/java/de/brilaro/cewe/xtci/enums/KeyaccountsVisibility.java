/*
 * Three visibility settings keyed by string ids; ALL uses a word while the other two use digits.
 */
package de.brilaro.cewe.xtci.enums;

public enum KeyaccountsVisibility {
	NORMAL("1"),
	ALL("all"),
	HIDDEN("0"),
	;
	
	private final String id;
	
	private KeyaccountsVisibility(final String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
}
