/*
 * Twelve hue steps of 30 degrees from 0 to 330, looked up by exact degree.
 */
package de.brilaro.cewe.xtci.enums;

public enum OrderPartBackgroundHue {
	H0(0),
	H30(30),
	H60(60),
	H90(90),
	H120(120),
	H150(150),
	H180(180),
	H210(210),
	H240(240),
	H270(270),
	H300(300),
	H330(330);
	
	private final int degree;
	
	private OrderPartBackgroundHue(int degree){
		this.degree = degree;
	}
	
	public int getDegree() {
		return degree;
	}
	
	/**
	 * No rounding or wrap-around: 45 or 360 gives null, as does null, while 90 gives H90.
	 */
	public static OrderPartBackgroundHue getByHue(Integer degree) {
		if (degree == null) {
			return null;
		}
		for (OrderPartBackgroundHue hue : values()) {
			if (hue.getDegree()==degree) {
				return hue;
			}
		}
		return null;
	}	
}
