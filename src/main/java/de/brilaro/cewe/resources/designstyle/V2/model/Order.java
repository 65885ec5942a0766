/*
 * Maps the two entry orders, list and random, to their XML strings; fromXml resolves a string
 * through the shared XMLEnum.fromXml lookup.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum Order implements XMLEnum.IXMLEnum{
	LIST("list"),RANDOM("random");
	String xmlString;
	private Order(String xmlS){
		xmlString=xmlS;
		
	}
	public static Order fromXml(String xmlString) throws UnknownEnumException{
		return XMLEnum.fromXml(xmlString, Order.class);
	}
	
	@Override
	public String xmlString() {
		return xmlString;
	}

}
