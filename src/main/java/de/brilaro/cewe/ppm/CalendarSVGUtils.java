package de.brilaro.cewe.ppm;

import de.brilaro.cewe.svg_designs.elements.impl.Layer;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for the calendar svgs of a project.
 */
public final class CalendarSVGUtils {
	private static final String CEWE_PREFIX = "cewe";
	private static final String LAYER_TRANSFER = "transfer";
	private static final String USER_TEXT = "textarea";

	private CalendarSVGUtils() {
	}

	/**
	 * Removes the transfer layers (their images and texts became areas of the project) and the user texts (textarea
	 * elements, which became text areas) below the given element, so that only what the svg itself shows stays.
	 */
	public static void removeTransferLayersAndUserTexts(Element root) {
		String ceweNamespace = root.lookupNamespaceURI(CEWE_PREFIX);
		List<Element> remove = new ArrayList<>();
		collect(root, ceweNamespace, remove);
		for (Element e : remove) {
			e.getParentNode().removeChild(e);
		}
	}

	private static void collect(Element element, String ceweNamespace, List<Element> remove) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			if (USER_TEXT.equals(child.getLocalName()) || USER_TEXT.equals(child.getNodeName())
					|| LAYER_TRANSFER.equals(child.getAttributeNS(ceweNamespace, Layer.LAYER_TYPE_ATTR))) {
				remove.add(child);
			} else {
				collect(child, ceweNamespace, remove);
			}
		}
	}
}
