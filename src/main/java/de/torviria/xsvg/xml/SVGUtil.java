package de.torviria.xsvg.xml;

import de.torviria.xsvg.Point;
import de.torviria.xsvg.geometry.DefaultPoint;

import org.w3c.dom.Element;

/**
 * Geometry of SVG elements.
 */
public final class SVGUtil {

	private SVGUtil() {
	}

	private static double length(Element e, SVGAttribute attribute) {
		String value = DOMUtil.getAttributeString(e, attribute).trim().replace("px", "");
		return value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	/**
	 * The width and height of the element, as a point.
	 */
	public static Point readDimension(Element e) {
		return new DefaultPoint(length(e, SVGAttribute.WIDTH), length(e, SVGAttribute.HEIGHT));
	}

	/**
	 * The position (x, y) of the element.
	 */
	public static Point readPoint(Element e) {
		return new DefaultPoint(length(e, SVGAttribute.X), length(e, SVGAttribute.Y));
	}

	/**
	 * Appends a translation by the point to the element's transform.
	 */
	public static void appendTranslate(Element e, Point p) {
		String transform = DOMUtil.getAttributeString(e, SVGAttribute.TRANSFORM).trim();
		String translate = "translate(" + p.getX() + " " + p.getY() + ")";
		DOMUtil.setAttributeString(e, SVGAttribute.TRANSFORM, transform.isEmpty() ? translate : transform + " " + translate);
	}
}
