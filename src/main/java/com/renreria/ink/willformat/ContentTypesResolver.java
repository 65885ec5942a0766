/*
 * Resolves the content type of a package part from a Types XML file, where an exact part-name
 * Override wins over the Default registered for the part's extension. createFromFile is the only
 * way to obtain an instance: it parses the file once and fills two lookup maps that
 * getContentTypeByPartName then reads. createAllContentTypesXML writes a fixed Types file with six
 * extension defaults and three part overrides.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class ContentTypesResolver {

    /**
     * Keys are extensions without the dot, as given in a Default element's Extension attribute,
     * for example "png" mapped to "image/png".
     */
    private HashMap<String, String> extensionsMap = new HashMap<String, String>();
    /**
     * Keys are full part names from an Override element's PartName attribute, matched by exact
     * string.
     */
    private HashMap<String, String> overridesMap = new HashMap<String, String>();

    private ContentTypesResolver() {
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot is the first
     * character; for example "_rels/.rels" gives "rels".
     */
    private static String getExtensionFromFilename(String filename) {
        int dot = filename.lastIndexOf('.');
        String extension = "";
        if (dot > 0) {
            extension = filename.substring(dot + 1);
        }
        return extension;
    }

    public String getContentTypeByPartName(String partName) {
        // Overrides are checked first so a specific part can carry a type different from its
        // extension's default.
        if (overridesMap.containsKey(partName)) {
            return overridesMap.get(partName);
        }
        // The extension match is case-sensitive, so "PNG" does not find an entry stored as "png".
        String ext = getExtensionFromFilename(partName);
        if (ext != null && extensionsMap.containsKey(ext)) {
            return extensionsMap.get(ext);
        }
        // Null means neither an override nor an extension default matched.
        return null;
    }

    public static ContentTypesResolver createFromFile(File file) throws ParserConfigurationException, SAXException, IOException, WILLFormatException {
        Document doc = XMLUtils.getDOM(file);
        ContentTypesResolver obj = new ContentTypesResolver();
        // The root element must be Types; without it the file is rejected with a format exception.
        Node rootNode = XMLUtils.getChildNodeByName(doc, "Types");
        if (rootNode == null) {
            throw new WILLFormatException("Types element not found.");
        }
        // Every child node is visited, but only elements named Default or Override are used;
        // entries missing either attribute are skipped, and a repeated key replaces the earlier
        // value.
        for (int i = 0; i < rootNode.getChildNodes().getLength(); i++) {
            Node node = rootNode.getChildNodes().item(i);
            if ("Default".equals(node.getNodeName())) {
                String extension = XMLUtils.getAttributeAsString(node, "Extension");
                String contentType = XMLUtils.getAttributeAsString(node, "ContentType");
                if (extension != null && contentType != null) {
                    obj.extensionsMap.put(extension, contentType);
                }
            } else if ("Override".equals(node.getNodeName())) {
                String partName = XMLUtils.getAttributeAsString(node, "PartName");
                String contentType = XMLUtils.getAttributeAsString(node, "ContentType");
                if (partName != null && contentType != null) {
                    obj.overridesMap.put(partName, contentType);
                }
            }
        }
        return obj;
    }

    public static void createAllContentTypesXML(File file) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException, IOException {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.newDocument();
        // Builds the Types root; each entry is an element appended to it carrying the attributes
        // that createFromFile reads back.
        Element el = doc.createElement("Types");
        doc.appendChild(el);
        XMLUtils.setAttributeValue(doc, el, "xmlns", "http://schemas.openxmlformats.org/package/2006/content-types");
        Element d1 = doc.createElement("Default");
        el.appendChild(d1);
        XMLUtils.setAttributeValue(doc, d1, "Extension", "rels");
        XMLUtils.setAttributeValue(doc, d1, "ContentType", "application/vnd.openxmlformats-package.relationships+xml");
        Element d2 = doc.createElement("Default");
        el.appendChild(d2);
        XMLUtils.setAttributeValue(doc, d2, "Extension", "svg");
        XMLUtils.setAttributeValue(doc, d2, "ContentType", "image/svg+xml");
        Element d3 = doc.createElement("Default");
        el.appendChild(d3);
        XMLUtils.setAttributeValue(doc, d3, "Extension", "jpg");
        XMLUtils.setAttributeValue(doc, d3, "ContentType", "image/jpeg");
        Element d4 = doc.createElement("Default");
        el.appendChild(d4);
        XMLUtils.setAttributeValue(doc, d4, "Extension", "jpeg");
        XMLUtils.setAttributeValue(doc, d4, "ContentType", "image/jpeg");
        Element d5 = doc.createElement("Default");
        el.appendChild(d5);
        XMLUtils.setAttributeValue(doc, d5, "Extension", "png");
        XMLUtils.setAttributeValue(doc, d5, "ContentType", "image/png");
        Element d6 = doc.createElement("Default");
        el.appendChild(d6);
        XMLUtils.setAttributeValue(doc, d6, "Extension", "protobuf");
        XMLUtils.setAttributeValue(doc, d6, "ContentType", "application/vnd.willfileformat.path+protobuf");

        // These three parts are named by fixed file paths, matching the ContentType entries that
        // use a filename override instead of extensions.
        Element o1 = doc.createElement("Override");
        el.appendChild(o1);
        XMLUtils.setAttributeValue(doc, o1, "PartName", Format.CORE_PROPERTIES_FILEPATH);
        XMLUtils.setAttributeValue(doc, o1, "ContentType", "application/vnd.openxmlformats-package.core-properties+xml");
        Element o2 = doc.createElement("Override");
        el.appendChild(o2);
        XMLUtils.setAttributeValue(doc, o2, "PartName", Format.EXTENDED_PROPERTIES_FILEPATH);
        XMLUtils.setAttributeValue(doc, o2, "ContentType", "application/vnd.willfileformat.extended-properties+xml");
        Element o3 = doc.createElement("Override");
        el.appendChild(o3);
        XMLUtils.setAttributeValue(doc, o3, "PartName", Format.PAINTS_FILEPATH);
        XMLUtils.setAttributeValue(doc, o3, "ContentType", "application/vnd.willfileformat.paint+protobuf");
        // The finished document is written to the given file.
        XMLUtils.serializeNode(file, doc);
    }
}
