package de.torviria.xsvg.calendar.updater;

import de.torviria.xsvg.CeWeSVGDocumentException;
import de.torviria.xsvg.calendar.CeWeCalAttribute;
import de.torviria.xsvg.calendar.ResourceBundleProvider;
import de.torviria.xsvg.calendar.ResourceProvider;
import de.torviria.xsvg.calendar.holiday.HolidayTemplate;
import de.torviria.xsvg.calendar.holiday.Holidays;
import de.torviria.xsvg.xml.DOMUtil;
import de.torviria.xsvg.xml.SVGAttribute;
import de.torviria.xsvg.xml.XLinkAttribute;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills the calendar elements of an SVG (elements with a cewe:cal attribute) for a month: the
 * block calendar of the month (no prefix), of the previous and the next month ("prev_",
 * "next_") and the list calendar of the month ("list_").
 */
public class CalendarUpdater {
	private final Map<String, PartialCalendarUpdater> updaters = new LinkedHashMap<>();

	public CalendarUpdater(final ResourceProvider resources, final Locale locale, final Holidays holidays) {
		add(new BlockCalendarUpdater(locale, "prev_", resources, MonthAddonHandler.getHandler(-1), holidays));
		add(new BlockCalendarUpdater(locale, "next_", resources, MonthAddonHandler.getHandler(1), holidays));
		add(new ListCalendarUpdater(locale, "list_", resources, MonthAddonHandler.getHandler(0), holidays));
		add(new BlockCalendarUpdater(locale, "", resources, MonthAddonHandler.getHandler(0), holidays));
	}

	/**
	 * A calendar without holidays, with the texts of the locale.
	 */
	public CalendarUpdater(final Locale locale) {
		this(ResourceBundleProvider.getDefault(locale), locale, new Holidays(Collections.<HolidayTemplate>emptyList()));
	}

	private void add(final PartialCalendarUpdater updater) {
		updaters.put(updater.getPrefix(), updater);
	}

	/**
	 * Computes the calendars for the month (0 = January).
	 */
	public void setup(final int year, final int month) {
		for (PartialCalendarUpdater updater : updaters.values()) {
			updater.setup(year, month);
		}
	}

	/**
	 * Embeds the images that ask for it and fills every calendar element below root.
	 *
	 * @param contextURI the URI of the document, against which references are resolved
	 */
	public void update(final Element root, final URI contextURI) throws CeWeSVGDocumentException {
		CalendarEmbedder.embedIfRequired(root, contextURI);
		updateTree(root);
	}

	private void updateTree(final Element element) {
		if (DOMUtil.hasAttribute(element, CeWeCalAttribute.CAL)) {
			String id = DOMUtil.getAttributeString(element, CeWeCalAttribute.CAL).trim();
			for (PartialCalendarUpdater updater : updaters.values()) {
				if (id.startsWith(updater.getPrefix())) {
					updater.update(element, id.substring(updater.getPrefix().length()));
					break;
				}
			}
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				updateTree((Element) children.item(i));
			}
		}
	}

	/**
	 * Sets the text of a text element (of its first tspan, if it has one).
	 */
	static void setText(final Element element, final String text) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && "tspan".equals(child.getLocalName() != null ? child.getLocalName() : child.getNodeName())) {
				setText((Element) child, text);
				return;
			}
		}
		element.setTextContent(text);
	}

	/**
	 * Shows the image at the URL in an image element, or hides the element for an empty URL.
	 */
	static void setImage(final Element element, final String url) {
		if (url == null || url.isEmpty()) {
			DOMUtil.setAttributeString(element, SVGAttribute.VISIBILITY, "hidden");
		} else {
			DOMUtil.setAttributeString(element, XLinkAttribute.HREF, url);
			element.removeAttribute(SVGAttribute.VISIBILITY.getLocalName());
		}
	}

	/**
	 * The URL of a holiday image, "" for none.
	 */
	static String getURLPartOfImage(final String image) {
		return image == null ? "" : image.trim();
	}

	/**
	 * The last character of the name as a number, -1 if it is no digit.
	 */
	static int lastAsInt(final String name) {
		if (name.isEmpty() || !Character.isDigit(name.charAt(name.length() - 1))) {
			return -1;
		}
		return name.charAt(name.length() - 1) - '0';
	}

	/**
	 * The last two characters of the name as a number, -1 if they are no digits.
	 */
	static int lastTwoAsInt(final String name) {
		if (name.length() < 2) {
			return -1;
		}
		try {
			return Integer.parseInt(name.substring(name.length() - 2));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
