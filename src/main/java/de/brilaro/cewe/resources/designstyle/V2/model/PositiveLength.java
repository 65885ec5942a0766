package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidLengthException;

/**
 * Reads a length attribute of a design style that must not be negative.
 */
public final class PositiveLength {
	private PositiveLength() {
	}

	public static float fromXML(String xml) throws InvalidLengthException {
		float length;
		try {
			length = Float.parseFloat(xml);
		} catch (NullPointerException | NumberFormatException e) {
			throw new InvalidLengthException(String.valueOf(xml), e);
		}
		if (length < 0) {
			throw new InvalidLengthException(xml);
		}
		return length;
	}
}
