/*
 * Names XLink attributes for DOMUtil; each reports the XLink namespace whatever the element, and
 * DOMUtil writes them with the prefix xlink when the element declares none.
 */
package de.torviria.xsvg.xml;

import org.w3c.dom.Element;

/**
 * Attributes of the XLink namespace.
 */
public enum XLinkAttribute implements XMLAttribute {
	HREF("href");

	public static final String NAMESPACE = "http://www.w3.org/1999/xlink";

	private final String mName;

	XLinkAttribute(String name) {
		mName = name;
	}

	@Override
	public String getNamespaceURI(Element context) {
		return NAMESPACE;
	}

	@Override
	public String getLocalName() {
		return mName;
	}
}
