/*
 * Lists the corner shapes a design style can name, each paired with its exact XML string; fromXML
 * maps such a string back to its constant through the shared XMLEnum lookup.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum CornerShapeEnum implements XMLEnum.IXMLEnum
{
	DEFAULT("default"), CONVEX("convex"), CONCAVE("concave"), BEVELLED("bevelled"), NOTCHED("notched");

	String xmlString;

	CornerShapeEnum(String xmlString)
	{
		this.xmlString = xmlString;
	}

	@Override
	public String xmlString()
	{
		return xmlString;
	}

	public static CornerShapeEnum fromXML(String xmlString)
		throws UnknownEnumException
	{
		return XMLEnum.fromXml(xmlString, CornerShapeEnum.class);
	}
}
