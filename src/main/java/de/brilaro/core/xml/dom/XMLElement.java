package de.brilaro.core.xml.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element of a DOM document. Iterating it gives its child elements.
 */
public class XMLElement implements Iterable<XMLElement> {
    private final Element mElement;

    public XMLElement(Element element) {
        mElement = element;
    }

    /** The DOM element behind this one. */
    public Element getDelegate() {
        return mElement;
    }

    public String getName() {
        return mElement.getTagName();
    }

    /** The attribute's value, or null when the element has no such attribute. */
    public String getAttribute(String name) {
        return mElement.hasAttribute(name) ? mElement.getAttribute(name) : null;
    }

    public int getAttributeAsInt(String name) throws FormatException {
        String value = getAttribute(name);
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new FormatException("attribute " + name + " of <" + getName() + "> is no int: " + value);
        }
    }

    /** The attribute as an int; defaultValue when it is missing or no int. */
    public int getAttributeAsInt(String name, int defaultValue) {
        try {
            return getAttributeAsInt(name);
        } catch (FormatException e) {
            return defaultValue;
        }
    }

    public boolean getAttributeAsBoolean(String name) throws FormatException {
        String value = getAttribute(name);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new FormatException("attribute " + name + " of <" + getName() + "> is no boolean: " + value);
    }

    /** Sets the attribute; a null value removes it. */
    public void setAttribute(String name, String value) {
        if (value == null) {
            mElement.removeAttribute(name);
        } else {
            mElement.setAttribute(name, value);
        }
    }

    public void setAttribute(String name, int value) {
        mElement.setAttribute(name, Integer.toString(value));
    }

    /** The first child element of that name, or null. */
    public XMLElement getChildElement(String name) {
        for (XMLElement child : this) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public List<XMLElement> getChildElements() {
        List<XMLElement> children = new ArrayList<>();
        NodeList nodes = mElement.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add(new XMLElement((Element) nodes.item(i)));
            }
        }
        return children;
    }

    public List<XMLElement> getChildElements(String name) {
        List<XMLElement> children = new ArrayList<>();
        for (XMLElement child : this) {
            if (child.getName().equals(name)) {
                children.add(child);
            }
        }
        return children;
    }

    @Override
    public Iterator<XMLElement> iterator() {
        return getChildElements().iterator();
    }

    public XMLElement createChildElement(String name) {
        Element child = mElement.getOwnerDocument().createElement(name);
        mElement.appendChild(child);
        return new XMLElement(child);
    }

    /** Removes this element from its parent. */
    public void delete() {
        if (mElement.getParentNode() != null) {
            mElement.getParentNode().removeChild(mElement);
        }
    }

    /** The text of this element and all below it. */
    public String getTextContent() {
        return mElement.getTextContent();
    }

    public String getValue() {
        return getTextContent();
    }

    /** Replaces the element's content by the text. */
    public void setValue(String text) {
        mElement.setTextContent(text);
    }

    @Override
    public String toString() {
        return "<" + getName() + ">";
    }
}
