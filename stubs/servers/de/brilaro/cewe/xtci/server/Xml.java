// Part of the replacement order service (XtciServer): reading requests and writing answers as
// XML, with the JDK's parser and a small element builder.
package de.brilaro.cewe.xtci.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses request text into its root element with the JDK's parser, with loading of external DTDs
 * turned off, and reads it through helpers that tolerate absence: children and child give an empty
 * list or null for a null parent, text and attr give null when missing or empty, and intAttr falls
 * back. Answers are built as E trees whose write appends escaped XML, skipping null attributes,
 * null children and null-valued el calls.
 */
final class Xml {
    private Xml() {
    }

    static Element parse(String text) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    static Element child(Element parent, String name) {
        List<Element> c = children(parent, name);
        return c.isEmpty() ? null : c.get(0);
    }

    /** The trimmed text of the child element, or null when there is none or it is empty. */
    static String text(Element parent, String name) {
        Element e = child(parent, name);
        if (e == null) {
            return null;
        }
        String t = e.getTextContent().trim();
        return t.isEmpty() ? null : t;
    }

    static String attr(Element e, String name) {
        return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name);
    }

    static int intAttr(Element e, String name, int fallback) {
        String v = attr(e, name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    /** An element to be written: name, attributes, text or children. */
    static final class E {
        private final String name;
        private final StringBuilder attrs = new StringBuilder();
        private final List<E> kids = new ArrayList<>();
        private String text;

        E(String name) {
            this.name = name;
        }

        E a(String key, Object value) {
            if (value != null) {
                attrs.append(' ').append(key).append("=\"").append(escape(String.valueOf(value))).append('"');
            }
            return this;
        }

        E t(Object value) {
            text = value == null ? null : String.valueOf(value);
            return this;
        }

        E add(E child) {
            if (child != null) {
                kids.add(child);
            }
            return this;
        }

        /** Adds a child holding only text, as the client's InnerElement types read it. */
        E el(String childName, Object value) {
            return value == null ? this : add(new E(childName).t(value));
        }

        void write(StringBuilder out) {
            out.append('<').append(name).append(attrs);
            if (text == null && kids.isEmpty()) {
                out.append("/>");
                return;
            }
            out.append('>');
            if (text != null) {
                out.append(escape(text));
            }
            for (E k : kids) {
                k.write(out);
            }
            out.append("</").append(name).append('>');
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
