package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidBooleanException;

/**
 * Reads a boolean attribute of a design style: true/false or 1/0.
 */
public final class XMLBoolean {
	private XMLBoolean() {
	}

	/**
	 * @return ifMissing for a missing attribute
	 * @throws InvalidBooleanException for any other text
	 */
	public static boolean parseBoolean(String xml, boolean ifMissing) throws InvalidBooleanException {
		if (xml == null) {
			return ifMissing;
		}
		switch (xml.trim()) {
			case "true":
			case "1":
				return true;
			case "false":
			case "0":
				return false;
			default:
				throw new InvalidBooleanException(xml);
		}
	}
}
