/*
 * Four alignment options with numeric ids starting at 1; there is no lookup from id.
 */
package de.brilaro.cewe.xtci.enums;

public enum OrderPartBackgroundAlignment {
	LEFT(1),
	CENTER(2),
	RIGHT(3),
	CENTER2(4);
	
	private final int id;
	
	private OrderPartBackgroundAlignment(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
}
