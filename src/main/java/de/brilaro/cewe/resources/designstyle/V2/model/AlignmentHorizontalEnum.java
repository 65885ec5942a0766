/*
 * Maps the horizontal alignment keywords of the XML onto enum constants, resolved by
 * XMLEnum.fromXml through each constant's xmlString.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum AlignmentHorizontalEnum implements XMLEnum.IXMLEnum {
	LEFT("left"),
	CENTER("center"),
	RIGHT("right"),
	JUSTIFY("justify");

	String xmlString;

	AlignmentHorizontalEnum(String xmlString) {
		this.xmlString = xmlString;
	}

	@Override
	public String xmlString() {
		return xmlString;
	}

	public static AlignmentHorizontalEnum fromXML(String s) throws UnknownEnumException
	{
		return XMLEnum.fromXml(s, AlignmentHorizontalEnum.class);
	}

	/**
	 * Null or empty text returns ifEmpty without a lookup, so an absent optional attribute is not
	 * an error; unknown non-empty text still throws.
	 */
	public static AlignmentHorizontalEnum fromXML(String s, AlignmentHorizontalEnum ifEmpty) throws UnknownEnumException
	{
		if (s==null || s.isEmpty()) {
			return ifEmpty;
		}
		return fromXML(s);
	}
}
