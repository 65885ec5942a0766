/*
 * Maps the cover and normal page types to their XML strings and to the values used to filter
 * templates, and derives a type from a GroupId.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;
import de.brilaro.cewe.wdyppm.v1.GroupId;

public enum PageTypeEnum implements XMLEnum.IXMLEnum {
	COVER("cover", "fullcover"), NORMALPAGE("normalpage", "normalpage");
	String xmlString;
	String templateFilterValue;

	private PageTypeEnum(String xmlString, String templateFilterValue) {
		this.xmlString = xmlString;
		this.templateFilterValue = templateFilterValue;

	}

	public String getTemplateFilterValue() {
		return templateFilterValue;
	}

	@Override
	public String xmlString() {
		return xmlString;
	}

	public static PageTypeEnum fromXML(String xmlValue)
			throws UnknownEnumException {
		return XMLEnum.fromXml(xmlValue, PageTypeEnum.class);
	}
	/**
	 * Only GroupId.Cover maps to COVER; any other id, null included, gives NORMALPAGE.
	 */
	public static PageTypeEnum fromGroupId(GroupId id){
		if(id==GroupId.Cover){
			return COVER;
		}
		return NORMALPAGE;
	}

}
