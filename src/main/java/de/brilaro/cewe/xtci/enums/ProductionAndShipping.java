/*
 * Three combinations of production and shipping speed with ids 0 to 2; there is no lookup from id.
 */
package de.brilaro.cewe.xtci.enums;

public enum ProductionAndShipping {
	STANDARD_PRODUCTION_AND_STANDARD_SHIPPING(0),
	EXPRESS_PRODUCTION_AND_STANDARD_SHIPPING(1),
	EXPRESS_PRODUCTION_AND_EXPRESS_SHIPPING(2);
	
	private final int id;
	
	private ProductionAndShipping(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
}
