/*
 * Holds string identifiers as public static fields of a class with a private constructor, so the
 * class is never instantiated; the values mix upper-case and lower-case spellings.
 */
package de.brilaro.cewe.wdyppm.v1;

/**
 * Some unique IDs.
 * 
 * 
 */
public final class UID {
	public static String ARTWORK_ADDRESS = "ARTWORK_ADDRESS";
	public static String ARTWORK_IMAGE_BARCODE = "ARTWORK_IMAGE_BARCODE";
	public static String ARTWORK_POSTCARD_ADDRESSSIDE_BACKGROUND = "ARTWORK_POSTCARD_ADDRESSSIDE_BACKGROUND";
	/**
	 * Unlike the other values, this one ends with an underscore.
	 */
	public static String SIGNATURE_TEXT = "signature_";
	public static String SPINE_LOGO = "spinelogo";
	public static String SPINE_TEXT = "spinetext";
	public static String STAMP_BACKGROUND = "stamp_background";
	public static String STAMP_USERAREA = "stamp_user_area";

	/**
	 * Hide constructor.
	 */
	private UID() {
		// Intentionally empty
	}
}
