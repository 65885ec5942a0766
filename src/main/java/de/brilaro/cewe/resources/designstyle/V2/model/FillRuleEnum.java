/*
 * Lists the fill rules a design style can name, with bestfit as the only constant; fromXML maps an
 * XML string back to it through the shared XMLEnum lookup.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum FillRuleEnum implements XMLEnum.IXMLEnum
{
	BESTFIT("bestfit");

	String xmlString;

	FillRuleEnum(String xmlString)
	{
		this.xmlString = xmlString;
	}

	@Override
	public String xmlString()
	{
		return xmlString;
	}

	public static FillRuleEnum fromXML(String xmlString)
		throws UnknownEnumException
	{
		return XMLEnum.fromXml(xmlString, FillRuleEnum.class);
	}
}
