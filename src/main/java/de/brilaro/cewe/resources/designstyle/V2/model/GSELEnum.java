/*
 * Maps four finish kinds to their lowercase XML strings; fromXML passes a string and this class to
 * the shared XMLEnum.fromXml lookup, which is declared to throw UnknownEnumException.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum GSELEnum implements XMLEnum.IXMLEnum{
	GOLD_FOIL("gold_foil"),SILVER_FOIL("silver_foil"),ROSE_FOIL("rose_foil"),DIGITAL_EMBOSSING("digital_embossing");
	
	String xmlString;
	private GSELEnum(String xmlString){
		this.xmlString=xmlString;
		
	}
	@Override
	public String xmlString() {
		return xmlString;
	}
	public static GSELEnum fromXML(String xmlValue) throws  UnknownEnumException{
		return XMLEnum.fromXml(xmlValue, GSELEnum.class);
	}
}
