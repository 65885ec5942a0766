/*
 * Fading levels, each pairing an id with a divisor, with a lookup from id.
 */
package de.brilaro.cewe.xtci.enums;

public enum OrderPartBackgroundFading {
	F0(0, 1),
	F1(1, 2),
	F2(2, 4);
	
	private final int divisor;
	private final int id;
	
	/**
	 * Arguments come as id then divisor, the reverse of the field order: F2 has id 2 and divisor
	 * 4.
	 */
	private OrderPartBackgroundFading(int id, int divisor){
		this.divisor = divisor;
		this.id = id;
	}
	
	public int getDivisor() {
		return divisor;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * The Integer is unboxed for comparison; null or an unknown id such as 3 gives null.
	 */
	public static OrderPartBackgroundFading getByFadingId(Integer id) {
		if (id == null) {
			return null;
		}
		for (OrderPartBackgroundFading fading : values()) {
			if (fading.getId()==id) {
				return fading;
			}
		}
		return null;
	}
}
