/*
 * Names the four corners of an area, each tied to the string that stands for it in design style
 * XML; fromXML maps such a string back to its constant through XMLEnum.fromXml.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

/**
 * Which corner of an area a corner definition is for.
 */
public enum CornerPositionEnum implements XMLEnum.IXMLEnum {
	TOP_LEFT("topLeft"), TOP_RIGHT("topRight"), BOTTOM_RIGHT("bottomRight"), BOTTOM_LEFT("bottomLeft");

	String xmlString;

	CornerPositionEnum(String xmlString) {
		this.xmlString = xmlString;
	}

	@Override
	public String xmlString() {
		return xmlString;
	}

	public static CornerPositionEnum fromXML(String xmlString) throws UnknownEnumException {
		return XMLEnum.fromXml(xmlString, CornerPositionEnum.class);
	}
}
