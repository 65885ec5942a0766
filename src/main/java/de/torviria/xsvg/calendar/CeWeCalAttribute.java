package de.torviria.xsvg.calendar;

import de.torviria.xsvg.xml.XMLAttribute;

import org.w3c.dom.Element;

/**
 * The calendar attributes of a design, in the namespace that the document binds to the prefix
 * "cewe".
 */
public enum CeWeCalAttribute implements XMLAttribute {
	/**
	 * Marks an element as part of a calendar; its value names what the element shows, e.g.
	 * "month_full" or "day23", optionally after the prefix of another month ("prev_", "next_")
	 * or of a list calendar ("list_").
	 */
	CAL("cal"),
	/**
	 * On the root: "false" once referenced images have been embedded; on an image: "true" to
	 * embed it.
	 */
	EMBED("embed");

	public static final String PREFIX = "cewe";

	private final String mName;

	CeWeCalAttribute(String name) {
		mName = name;
	}

	@Override
	public String getNamespaceURI(Element context) {
		return context.lookupNamespaceURI(PREFIX);
	}

	@Override
	public String getLocalName() {
		return mName;
	}
}
