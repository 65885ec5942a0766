package de.brilaro.cewe.svg_designs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Numbers the elements of a design document in document order, so that parts cut out of it keep
 * their painting order, and cleans such parts up.
 */
public final class UtilIndexAttribute {
    static final String INDEX_ATTR = "cewe:index";
    private static final Pattern sReference = Pattern.compile("url\\(\\s*#([^)\\s]+)\\s*\\)|^#(.+)$");

    private UtilIndexAttribute() {
    }

    /**
     * Gives every element below root (root included) its index in document order.
     */
    public static void tagDocument(String ns, Element root) {
        tag(ns, root, 0);
    }

    private static int tag(String ns, Element element, int index) {
        if (ns != null) {
            element.setAttributeNS(ns, INDEX_ATTR, Integer.toString(index));
        } else {
            element.setAttribute(INDEX_ATTR, Integer.toString(index));
        }
        index++;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                index = tag(ns, (Element) children.item(i), index);
            }
        }
        return index;
    }

    /**
     * Sorts the elements by their index; elements without one keep their place in front.
     */
    public static void sortElementsByIndexAttribute(List<Element> elements) {
        List<Element> sorted = new ArrayList<>(elements);
        Collections.sort(sorted, (a, b) -> Integer.compare(indexOf(a), indexOf(b)));
        elements.clear();
        elements.addAll(sorted);
    }

    private static int indexOf(Element element) {
        String value = element.getAttribute(INDEX_ATTR);
        return value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    /**
     * Removes the definitions (with an id) that nothing below root refers to and the groups that hold no
     * element; the ids referred to are gathered into referencedIds.
     *
     * @return the number of elements removed, so that callers repeat until it is 0
     */
    public static int cleanDocument(Element root, Set<String> referencedIds) {
        gatherReferences(root, referencedIds);
        return clean(root, referencedIds, false);
    }

    private static void gatherReferences(Element element, Set<String> ids) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Matcher m = sReference.matcher(((Attr) attributes.item(i)).getValue().trim());
            while (m.find()) {
                ids.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                gatherReferences((Element) children.item(i), ids);
            }
        }
    }

    private static int clean(Element element, Set<String> referencedIds, boolean inDefs) {
        int removed = 0;
        NodeList children = element.getChildNodes();
        for (int i = children.getLength() - 1; i >= 0; i--) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) child;
            String id = e.getAttribute("id");
            boolean unreferencedDefinition = inDefs && !id.isEmpty() && !referencedIds.contains(id);
            boolean emptyGroup = "g".equals(e.getLocalName() != null ? e.getLocalName() : e.getTagName()) && !hasElementChild(e);
            if (unreferencedDefinition || emptyGroup) {
                element.removeChild(e);
                removed++;
            } else {
                removed += clean(e, referencedIds, "defs".equals(e.getLocalName() != null ? e.getLocalName() : e.getTagName()));
            }
        }
        return removed;
    }

    private static boolean hasElementChild(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the indices from root and all elements below it.
     */
    public static void removeIndexAttributes(Element root) {
        root.removeAttribute(INDEX_ATTR);
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                removeIndexAttributes((Element) children.item(i));
            }
        }
    }
}
