package de.brilaro.cewe.resources.designstyle.V2.model;

/**
 * When the iteration over a list of a design style starts again from its first entry.
 */
public enum Reset implements XMLEnum.IXMLEnum {
	END_OF_LIST("endOfList");

	String xmlString;

	Reset(String xmlString) {
		this.xmlString = xmlString;
	}

	@Override
	public String xmlString() {
		return xmlString;
	}
}
