/*
 * Maps font style strings from XML to constants that each carry the graphics library slant; italic
 * is the only constant. The two-argument fromXML returns the given default for a null or empty
 * string without looking it up, and slantFromFontStyle turns a null style into upright, so a
 * missing style can pass through both.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import com.brilaro.wdg.FontStyle.Slant;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum FontStyle implements XMLEnum.IXMLEnum
{
	ITALIC("italic", Slant.ITALIC_SLANT);

	String xmlString;
	Slant slant;

	FontStyle(String xmlString, Slant s)
	{
		this.xmlString = xmlString;
		slant = s;
	}

	@Override
	public String xmlString()
	{
		return xmlString;
	}

	public static FontStyle fromXML(String xmlString)
		throws UnknownEnumException
	{
		return XMLEnum.fromXml(xmlString, FontStyle.class);
	}

	public static FontStyle fromXML(String xmlString, FontStyle defaultIfNull)
		throws UnknownEnumException
	{
		if (xmlString == null || xmlString.isEmpty())
		{
			return defaultIfNull;
		}

		return fromXML(xmlString);
	}

	/**
	 * A null style is the normal case for absent styling and yields UPRIGHT_SLANT; any constant
	 * yields the slant it was built with.
	 */
	public static Slant slantFromFontStyle(FontStyle fontStyle)
	{
		if (fontStyle == null)
		{
			return Slant.UPRIGHT_SLANT;
		}

		return fontStyle.slant;
	}
}
