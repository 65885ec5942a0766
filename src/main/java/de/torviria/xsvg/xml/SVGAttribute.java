/*
 * Names the plain SVG attributes read and written through DOMUtil; getNamespaceURI returns null
 * for each, so DOMUtil uses the unprefixed attribute calls.
 */
package de.torviria.xsvg.xml;

import org.w3c.dom.Element;

/**
 * Attributes of SVG elements (no namespace).
 */
public enum SVGAttribute implements XMLAttribute {
	TRANSFORM("transform"),
	X("x"),
	Y("y"),
	WIDTH("width"),
	HEIGHT("height"),
	CLASS("class"),
	VISIBILITY("visibility");

	private final String mName;

	SVGAttribute(String name) {
		mName = name;
	}

	@Override
	public String getNamespaceURI(Element context) {
		return null;
	}

	@Override
	public String getLocalName() {
		return mName;
	}
}
