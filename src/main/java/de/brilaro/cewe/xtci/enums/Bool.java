/*
 * Turns loose text or integer flags into a two-valued enum that also exposes the matching
 * primitive boolean.
 */
package de.brilaro.cewe.xtci.enums;

public enum Bool {
	TRUE (true),
	FALSE (false);
	
	private boolean value;
	
	private Bool(boolean value){
		this.value = value;
	}
	
	/**
	 * Only "1", "yes" or "true", in any case, give TRUE; null, empty and anything else give FALSE.
	 */
	public static Bool getBooleanOf(String string) {
		if (string == null)
			return FALSE;
		
		if ("1".equalsIgnoreCase(string) || "yes".equalsIgnoreCase(string) || "true".equalsIgnoreCase(string)) 
			return TRUE;
		else
			return FALSE;
	}
	
	/**
	 * Only 1 gives TRUE; 0, 2 or -1 all give FALSE.
	 */
	public static Bool getBooleanOf(int value) {
		if (value == 1) 
			return TRUE;
		else
			return FALSE;
	}
	
	public boolean getValue() {
		return value;
	}
}
