/*
 * Pairs the XML area keywords with wdyppm AreaType values, so textarea yields AreaType.Html and
 * imagearea yields AreaType.Image through getAreaType.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;
import de.brilaro.cewe.wdyppm.v1.AreaType;

public enum AreaTypeEnum implements XMLEnum.IXMLEnum {
	IMAGEAREA("imagearea", AreaType.Image),
	TEXTAREA("textarea", AreaType.Html);

	String xmlString;

	public AreaType getAreaType() {
		return areaType;
	}

	AreaType areaType;

	AreaTypeEnum(String xmlString, AreaType areaType) {
		this.xmlString = xmlString;
		this.areaType = areaType;
	}

	@Override
	public String xmlString() {
		return xmlString;
	}

	/**
	 * No default overload exists, so a null or empty type goes straight to the strict XMLEnum
	 * lookup.
	 */
	public static AreaTypeEnum fromXML(String s) throws UnknownEnumException {
		return XMLEnum.fromXml(s, AreaTypeEnum.class);
	}
}
