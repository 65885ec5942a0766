/*
 * Stand-in for the native SVG engine (not available here): an element of a parsed document
 * with the style properties that the app reads, and the outline of a rect or path element.
 */
package de.brilaro.svg;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An element of an SVG document with its computed font families and fill color.
 */
public class SVGElement {
	private final Element mElement;
	private final SVGDocument mDocument;

	SVGElement(SVGDocument document, Element element) {
		mDocument = document;
		mElement = element;
	}

	public String tag() {
		return mElement.getLocalName() != null ? mElement.getLocalName() : mElement.getNodeName();
	}

	/**
	 * The value of the property for the element: its style attribute, its presentation
	 * attribute, the applied stylesheet rules of its classes, else inherited from its parent.
	 */
	String property(String name) {
		for (Node n = mElement; n instanceof Element; n = n.getParentNode()) {
			Element e = (Element) n;
			String value = CSSRules.parseDeclarations(e.getAttribute("style")).get(name);
			if (value == null && e.hasAttribute(name)) {
				value = e.getAttribute(name);
			}
			if (value == null) {
				for (String cls : e.getAttribute("class").trim().split("\\s+")) {
					Map<String, String> rule = mDocument.rules().get("." + cls);
					if (rule != null && rule.containsKey(name)) {
						value = rule.get(name);
					}
				}
			}
			if (value != null && !value.trim().isEmpty()) {
				return value.trim();
			}
		}
		return null;
	}

	/**
	 * The font families of the element, in order of preference.
	 */
	public String[] fontFamilies() {
		String value = property("font-family");
		if (value == null) {
			return new String[0];
		}
		List<String> families = new ArrayList<>();
		for (String family : value.split(",")) {
			String f = family.trim().replace("'", "").replace("\"", "");
			if (!f.isEmpty()) {
				families.add(f);
			}
		}
		return families.toArray(new String[0]);
	}

	/**
	 * The outline of a rect (its x, y, width, height; no rounded corners) or a path (its d), in
	 * user units; null for any other element.
	 */
	Path outline() {
		if ("rect".equals(tag())) {
			Path path = new Path();
			float x = number("x");
			float y = number("y");
			path.addRect(x, y, x + number("width"), y + number("height"), Path.Direction.CW);
			return path;
		}
		return "path".equals(tag()) && mElement.hasAttribute("d") ? PathParser.createPathFromPathData(mElement.getAttribute("d")) : null;
	}

	private float number(String attribute) {
		String value = mElement.getAttribute(attribute).trim();
		return value.isEmpty() ? 0 : Float.parseFloat(value);
	}

	/**
	 * The fill color as r, g, b, a in 0..1; black if none is given.
	 */
	public float[] fillColor() {
		String value = property("fill");
		float[] rgba = { 0, 0, 0, 1 };
		if (value != null && value.startsWith("#") && (value.length() == 7 || value.length() == 4)) {
			String hex = value.length() == 4
					? "" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3)
					: value.substring(1);
			int rgb = Integer.parseInt(hex, 16);
			rgba[0] = ((rgb >> 16) & 0xff) / 255f;
			rgba[1] = ((rgb >> 8) & 0xff) / 255f;
			rgba[2] = (rgb & 0xff) / 255f;
		} else if ("none".equals(value)) {
			rgba[3] = 0;
		}
		return rgba;
	}
}
