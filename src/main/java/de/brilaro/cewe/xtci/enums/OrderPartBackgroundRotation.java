/*
 * Quarter-turn rotations in degrees, looked up by exact value.
 */
package de.brilaro.cewe.xtci.enums;

public enum OrderPartBackgroundRotation {
	R0(0),
	R90(90),
	R180(180),
	R270(270);
	
	private final int degree;
	
	private OrderPartBackgroundRotation(int degree){
		this.degree = degree;
	}
	
	public int getDegree() {
		return degree;
	}
	
	/**
	 * Only 0, 90, 180 and 270 match; -90, 360 or null give null.
	 */
	public static OrderPartBackgroundRotation getByRotation(Integer degree) {
		if (degree == null) {
			return null;
		}
		for (OrderPartBackgroundRotation rotation : values()) {
			if (rotation.getDegree()==degree) {
				return rotation;
			}
		}
		return null;
	}
}
