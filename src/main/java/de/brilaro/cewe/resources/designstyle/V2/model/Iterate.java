/*
 * Maps four iteration scopes (per area, page, double page and cluster) to their camel-case XML
 * strings; fromXML resolves a string through the shared XMLEnum.fromXml lookup.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum Iterate implements XMLEnum.IXMLEnum{
	PER_AREA("perArea"),PER_PAGE("perPage"),PER_DOUBLE_PAGE("perDoublePage"),PER_CLUSTER("perCluster");

	String xmlString;
	private Iterate(String xmlString){
		this.xmlString=xmlString;
		
	}
	@Override
	public String xmlString() {
		return xmlString;
	}
	public static Iterate fromXML(String xmlValue) throws UnknownEnumException{
		return XMLEnum.fromXml(xmlValue, Iterate.class);
	}
}
