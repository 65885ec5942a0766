/*
 * Lists SVG element names that DOMUtil matches by local name; NAMESPACE is the namespace
 * createElement gives new elements.
 */
package de.torviria.xsvg.xml;

/**
 * Elements of SVG.
 */
public enum SVGTag {
	IMAGE("image"),
	GROUP("g"),
	TEXT("text"),
	TSPAN("tspan");

	public static final String NAMESPACE = "http://www.w3.org/2000/svg";

	private final String mName;

	SVGTag(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
