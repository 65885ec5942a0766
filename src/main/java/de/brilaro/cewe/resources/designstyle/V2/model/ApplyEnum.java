/*
 * Chooses how a list gets its entries: byList from its own child elements, byName from names
 * resolved later by processReferences in Borders and Cliparts.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum ApplyEnum implements XMLEnum.IXMLEnum {
	BY_LIST("byList"),
	BY_NAME("byName");

	String xmlString;

	ApplyEnum(String xmlString)
	{
		this.xmlString = xmlString;
	}

	public String xmlString()
	{
		return xmlString;
	}

	/**
	 * The only parser here: null or empty text gives ifEmpty.
	 */
	public static ApplyEnum fromXML(String s, ApplyEnum ifEmpty) throws UnknownEnumException
	{
		if (s==null ||s.isEmpty()) {
			return ifEmpty;
		}
		return XMLEnum.fromXml(s, ApplyEnum.class);
	}
}
