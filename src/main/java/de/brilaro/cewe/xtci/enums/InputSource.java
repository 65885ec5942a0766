/*
 * Order input channels with numeric ids, resolvable either by constant name or by id.
 */
package de.brilaro.cewe.xtci.enums;

public enum InputSource {
	INTERNET (0),
	ENVELOPE (1),
	KIOSK (4);
	
	private final int id;
	
	private InputSource(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Matches name() exactly: "KIOSK" gives KIOSK, while "kiosk" or null gives null.
	 */
	public static InputSource fromName(String name) {
		for (InputSource inputSource : values()) {
			if (inputSource.name().equals(name)) {
				return inputSource;
			}
		}
		return null;
	}
	
	/**
	 * Ids are not contiguous, so fromId(2) or fromId(3) gives null.
	 */
	public static InputSource fromId(int id) {
		for (InputSource inputSource : values()) {
			if (inputSource.id == id) {
				return inputSource;
			}
		}
		return null;
	}
	
}
