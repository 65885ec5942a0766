/*
 * Static float conversions between millimetres, dpi and tenths of a millimetre.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

public class UtilProductionConversion {

	/**
	 * The int cast drops the fraction: 1.27 mm gives 12.7, which is returned as 12.
	 */
	public static int mmToTenthMmRounded(float mm) {
		return (int) mmToTenthMm(mm);
	}

	public static float dpiToTenthMm(float dpi) {
		return dpi / 2.54f / 10 / 10;
	}

	public static float mmToTenthMm(float mm) {
		return mm * 10;
	}
}
