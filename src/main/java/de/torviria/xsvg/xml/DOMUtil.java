package de.torviria.xsvg.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers of the calendar updater.
 */
public final class DOMUtil {

	private DOMUtil() {
	}

	private static String prefixOf(Element e, String ns) {
		String prefix = ns == null ? null : e.lookupPrefix(ns);
		if (prefix == null && XLinkAttribute.NAMESPACE.equals(ns)) {
			prefix = "xlink";
		}
		return prefix;
	}

	public static boolean hasAttribute(Element e, XMLAttribute attribute) {
		String ns = attribute.getNamespaceURI(e);
		if (ns != null) {
			return e.hasAttributeNS(ns, attribute.getLocalName());
		}
		return e.hasAttribute(attribute.getLocalName());
	}

	/**
	 * The value of the attribute, or "" if the element has none.
	 */
	public static String getAttributeString(Element e, XMLAttribute attribute) {
		String ns = attribute.getNamespaceURI(e);
		if (ns != null) {
			return e.getAttributeNS(ns, attribute.getLocalName());
		}
		return e.getAttribute(attribute.getLocalName());
	}

	public static void setAttributeString(Element e, XMLAttribute attribute, String value) {
		String ns = attribute.getNamespaceURI(e);
		if (ns != null) {
			String prefix = prefixOf(e, ns);
			e.setAttributeNS(ns, prefix == null ? attribute.getLocalName() : prefix + ":" + attribute.getLocalName(), value);
		} else {
			e.setAttribute(attribute.getLocalName(), value);
		}
	}

	private static String nameOf(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	/**
	 * The elements below root (not root itself) with the tag's name, in document order.
	 */
	public static List<Element> getDescendentElementsByName(Element root, SVGTag tag) {
		List<Element> result = new ArrayList<>();
		collect(root, tag.getName(), result);
		return result;
	}

	private static void collect(Element parent, String name, List<Element> result) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (name.equals(nameOf(child))) {
					result.add((Element) child);
				}
				collect((Element) child, name, result);
			}
		}
	}

	public static Element createElement(Document document, SVGTag tag) {
		return document.createElementNS(SVGTag.NAMESPACE, tag.getName());
	}

	/**
	 * Moves the node (of any document) into the document of the new parent and appends it
	 * there; with deep, its descendants come along.
	 */
	public static void moveNodeToDocument(Node node, Element newParent, boolean deep) {
		Document target = newParent.getOwnerDocument();
		Node moved = node.getOwnerDocument() == target ? node : target.importNode(node, deep);
		newParent.appendChild(moved);
	}
}
