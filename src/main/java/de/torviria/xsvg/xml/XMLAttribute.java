package de.torviria.xsvg.xml;

import org.w3c.dom.Element;

/**
 * An attribute known to the calendar: its namespace (as seen from an element) and local name.
 */
public interface XMLAttribute {
	/**
	 * The namespace of the attribute in the document of the element, or null for none.
	 */
	String getNamespaceURI(Element context);

	String getLocalName();
}
