/*
 * Parses XML into DOM trees and writes them back out. Both loading paths use the same
 * non-namespace-aware builder, which XMLDocument also calls for empty documents, and both wrap the
 * parsed tree as an XMLDocument. Writing runs a default Transformer over the wrapped Document. The
 * output stream belongs to the caller, so it is flushed but never closed.
 */
package de.brilaro.core.xml.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reading and writing of XML documents; a loaded document is an XMLDocument.
 */
public abstract class XML {

    public abstract XMLElement getDocumentElement();

    static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, a prefixed name such as "x:item" stays whole as the tag
        // name, and that is what XMLElement.getName compares.
        factory.setNamespaceAware(false);
        return factory.newDocumentBuilder();
    }

    public static XMLDocument load(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        return new XMLDocument(newBuilder().parse(in));
    }

    /** Parses XML text. */
    public static XMLDocument load(String xml) throws IOException, SAXException, ParserConfigurationException {
        // The string is encoded to UTF-8 bytes first, so the parser reads bytes, never the String
        // itself.
        return load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    public static XMLDocument newDocument() {
        return XMLDocument.createEmpty();
    }

    /** Writes the document as UTF-8 XML; the stream stays open. */
    public static void write(XMLDocument doc, OutputStream out) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The Transformer from newTransformer() copies the tree unchanged, so this property
            // only fixes the encoding of the output.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(doc.getDocument()), new StreamResult(out));
        } catch (TransformerException e) {
            // Wrapping the error means callers handle only IOException, whether the failure
            // happened in the transform or in the stream.
            throw new IOException("cannot write XML", e);
        }
        // The stream is flushed but left open; the caller closes it.
        out.flush();
    }
}
