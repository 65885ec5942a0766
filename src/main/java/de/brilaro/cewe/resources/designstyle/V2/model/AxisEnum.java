/*
 * Maps the axis keywords x, y and both onto constants, resolved through XMLEnum.fromXml using each
 * constant's xmlString.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum AxisEnum implements XMLEnum.IXMLEnum {
	X("x"),
	Y("y"),
	BOTH("both");

	String xmlString;

	AxisEnum(String xmlString) {
		this.xmlString = xmlString;
	}

	@Override
	public String xmlString() {
		return xmlString;
	}

	public static AxisEnum fromXML(String s) throws UnknownEnumException {
		return XMLEnum.fromXml(s, AxisEnum.class);
	}
}
