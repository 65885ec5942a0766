/*
 * Wraps a single DOM Document and hands out XMLElement wrappers for its nodes. Each call creates a
 * fresh wrapper, so two calls can return different objects for the same node. Reading a file turns
 * every failure into null. Writing to a file opens and closes the file itself and passes the work
 * to XML.write.
 */
package de.brilaro.core.xml.dom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM document.
 */
public class XMLDocument extends XML {
    private final Document mDocument;

    XMLDocument(Document document) {
        mDocument = document;
    }

    Document getDocument() {
        return mDocument;
    }

    public static XMLDocument createEmpty() {
        try {
            return new XMLDocument(newBuilder().newDocument());
        } catch (ParserConfigurationException e) {
            // The default factory only throws this when it cannot be configured. Converting it to
            // an unchecked exception keeps createEmpty free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The document in the file, or null when it can't be read or parsed. */
    public static XMLDocument parse(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return load(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The root element, or null for an empty document. */
    @Override
    public XMLElement getDocumentElement() {
        Element root = mDocument.getDocumentElement();
        // A document made by createEmpty has no root until createDocumentElement is called.
        return root == null ? null : new XMLElement(root);
    }

    /** Creates the root element (replacing one that exists). */
    public XMLElement createDocumentElement(String name) {
        Element root = mDocument.createElement(name);
        // A document may hold only one element child. An existing root is replaced in place, which
        // keeps top-level comments or processing instructions where they are; otherwise the new
        // root is appended.
        if (mDocument.getDocumentElement() != null) {
            mDocument.replaceChild(root, mDocument.getDocumentElement());
        } else {
            mDocument.appendChild(root);
        }
        return new XMLElement(root);
    }

    /** The elements that the XPath expression selects, in document order. */
    public List<XMLElement> match(String xpath) {
        List<XMLElement> result = new ArrayList<>();
        try {
            // Any expression that does not evaluate to a node set fails here and is reported as an
            // IllegalArgumentException.
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(xpath, mDocument, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                // Selected attribute or text nodes are dropped, so "//@id" returns an empty list.
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    result.add(new XMLElement((Element) nodes.item(i)));
                }
            }
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("invalid XPath " + xpath, e);
        }
        return result;
    }

    public void write(File file) throws IOException {
        // FileOutputStream replaces any existing contents; try-with-resources closes the file even
        // when writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            write(this, out);
        }
    }
}
