/*
 * Maps the vertical alignment keywords top, middle and bottom onto constants, looked up by
 * XMLEnum.fromXml through xmlString.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum AlignmentVerticalEnum implements XMLEnum.IXMLEnum {
	TOP("top"),
	MIDDLE("middle"),
	BOTTOM("bottom");

	String xmlString;

	AlignmentVerticalEnum(String xmlString) {
		this.xmlString = xmlString;
	}

	@Override
	public String xmlString() {
		return xmlString;
	}

	public static AlignmentVerticalEnum fromXML(String s) throws UnknownEnumException
	{
		return XMLEnum.fromXml(s, AlignmentVerticalEnum.class);
	}

	/**
	 * Null or empty input yields ifEmpty directly; any other text goes through the strict lookup
	 * and may throw UnknownEnumException.
	 */
	public static AlignmentVerticalEnum fromXML(String s, AlignmentVerticalEnum ifEmpty) throws UnknownEnumException
	{
		if (s==null || s.isEmpty()) {
			return ifEmpty;
		}
		return fromXML(s);
	}
}
