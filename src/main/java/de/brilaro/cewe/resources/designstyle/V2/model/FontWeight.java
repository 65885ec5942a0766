/*
 * Maps font weight strings from XML to normal or bold, each paired with the matching graphics
 * library weight. The two-argument fromXML returns the given default for a null or empty string
 * without looking it up.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import com.brilaro.wdg.FontStyle.Weight;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum FontWeight implements XMLEnum.IXMLEnum
{
	NORMAL("normal", Weight.NORMAL_WEIGHT), BOLD("bold", Weight.BOLD_WEIGHT);

	String xmlString;
	Weight wdyWeight;

	FontWeight(String xmlString, Weight wdyWeight)
	{
		this.xmlString = xmlString;
		this.wdyWeight = wdyWeight;
	}

	@Override
	public String xmlString()
	{
		return xmlString;
	}

	public static FontWeight fromXML(String xmlString)
		throws UnknownEnumException
	{
		return XMLEnum.fromXml(xmlString, FontWeight.class);
	}

	public static FontWeight fromXML(String xmlString, FontWeight defaultIfNull)
		throws UnknownEnumException
	{
		if (xmlString == null || xmlString.isEmpty())
		{
			return defaultIfNull;
		}

		return fromXML(xmlString);
	}

	public Weight getWdyWeight()
	{
		return wdyWeight;
	}


	/**
	 * A null weight is treated as NORMAL, so a missing weight that fromXML passed through as a
	 * null default still resolves to NORMAL_WEIGHT here.
	 */
	public static Weight wdyWeightOf(FontWeight fw)
	{
		if (fw == null)
		{
			fw = FontWeight.NORMAL;
		}

		return fw.getWdyWeight();
	}
}
