/*
 * Pairs the stroke position keywords with BorderColorStroke stroke positions, so a parsed border
 * position converts to the wdyppm value through getStrokePosition without a switch.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;

public enum BorderPositionEnum implements XMLEnum.IXMLEnum{
	INSIDE("inside", BorderColorStroke.BorderSettingsColorStroke.StrokePosition.INSIDE),
	OUTSIDE("outside", BorderColorStroke.BorderSettingsColorStroke.StrokePosition.OUTSIDE),
	CENTER("center", BorderColorStroke.BorderSettingsColorStroke.StrokePosition.CENTER);

	public BorderColorStroke.BorderSettingsColorStroke.StrokePosition getStrokePosition() {
		return strokePosition;
	}

	BorderColorStroke.BorderSettingsColorStroke.StrokePosition strokePosition;
	String xmlString;

	BorderPositionEnum(String xmlString, BorderColorStroke.BorderSettingsColorStroke.StrokePosition strokePosition)
	{
		this.xmlString = xmlString;
		this.strokePosition = strokePosition;
	}

		@Override
	public String xmlString() {
		return xmlString;
	}

	/**
	 * No default overload exists, so a missing position attribute reaches the strict XMLEnum
	 * lookup.
	 */
	public static BorderPositionEnum fromXML(String s) throws UnknownEnumException {
		return XMLEnum.fromXml(s, BorderPositionEnum.class);
	}
}
