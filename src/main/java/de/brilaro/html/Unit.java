package de.brilaro.html;

/**
 * The units in which lengths of the html text model are given.
 */
public enum Unit {
	/** typographic point, 1/72 inch */
	POINT,
	/** pixel of the canvas */
	PIXEL,
	/** density independent pixel of the screen */
	DIP;

	/**
	 * Converts a value in points into tenths of a millimetre.
	 */
	public static float pointTo0_1mm(float pt) {
		return pt * 254f / 72f;
	}
}
