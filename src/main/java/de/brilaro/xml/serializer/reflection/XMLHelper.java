/*
 * Static DOM utilities: finding direct child elements, reading and appending text or CDATA,
 * parsing input into a Document, building new documents, and writing a Document back out through
 * FastXMLSerializer. Every DocumentBuilder here comes from getDocumentBuilder, which on a Xerces
 * factory turns off external DTD loading and external entities. Both transform variants first
 * collect the root element's xmlns-prefixed declarations into two maps, emit the DOCTYPE and the
 * top-level processing instructions, then recurse through serialize over elements, attributes and
 * child nodes. addTypeConverter registers one converter with both the unmarshaller and the
 * marshaller.
 */
package de.brilaro.xml.serializer.reflection;

import de.brilaro.core.text.UtilText;
import de.brilaro.core.xml.FastXMLSerializer;
import de.brilaro.core.xml.XmlSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper {

    /**
     * Looks only at direct children, skipping text, comments and other non-element nodes, and
     * matches by node name including any prefix; returns null when none matches.
     */
    public static Element getFirstImmediateChild(Element parentNode, String name) {
        NodeList nodes = parentNode.getChildNodes();
        int cnt = nodes.getLength();
        for(int i = 0; i < cnt; i++) {
            if(nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if(name.equals(nodes.item(i).getNodeName())) {
                return (Element)nodes.item(i);
            }
        }
        return null;
    }

    /**
     * Matches the same way as getFirstImmediateChild but collects every match in document order;
     * returns an empty array, not null, when nothing matches.
     */
    public static Element[] getImmediateChilds(Element parentNode, String name) {
        List<Element> elementList = new ArrayList<Element>();
        NodeList nodes = parentNode.getChildNodes();
        int cnt = nodes.getLength();
        for(int i = 0; i < cnt; i++) {
            if(nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if(name.equals(nodes.item(i).getNodeName())) {
                elementList.add((Element)nodes.item(i));
            }
        }
        return elementList.toArray(new Element[elementList.size()]);
    }

    /**
     * Concatenates only direct text children, untrimmed; CDATA sections and text inside nested
     * elements are left out, so <a>x<b>y</b>z</a> yields xz.
     */
    public static String getTextContent(Node item) {
        NodeList nodes = item.getChildNodes();
        int cnt = nodes.getLength();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < cnt; i++) {
            Node n = nodes.item(i);
            if(n.getNodeType() == Node.TEXT_NODE) {
                org.w3c.dom.Text cdata = (org.w3c.dom.Text)n;
                sb.append(cdata.getData());
                continue;
            }
        }
        return sb.toString();
    }

    /**
     * Unlike getTextContent, CDATA sections are appended verbatim while plain text children are
     * trimmed, so text " a " followed by CDATA " b " gives "a b ". Returns null when the node has
     * no text or CDATA child at all.
     */
    public static String getCDATAContent(Node item) {
        NodeList nodes = item.getChildNodes();
        int cnt = nodes.getLength();
        boolean hasContent = false;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < cnt; i++) {
            Node n = nodes.item(i);
            if(n.getNodeType() == Node.CDATA_SECTION_NODE) {
                CDATASection cdata = (CDATASection)n;
                sb.append(cdata.getNodeValue());
                hasContent = true;
                continue;
            }
            if(n.getNodeType() == Node.TEXT_NODE) {
                sb.append(n.getTextContent().trim());
                hasContent = true;
                continue;
            }
        }

        if(hasContent) {
            return sb.toString();
        }
        return null;
    }

    /**
     * Appends rather than replaces, so existing children stay; the node needs an owner document
     * because that document creates the section.
     */
    public static void setCDATACOntent(Node node, String value) {
        node.appendChild(node.getOwnerDocument().createCDATASection(value));
    }

    public static void setTextContent(Node node, String value) {
        node.appendChild(node.getOwnerDocument().createTextNode(value));
    }

    /**
     * html.getBytes() uses the platform default charset, while the encoding argument tells the
     * parser how to read those bytes, so the two must agree.
     */
    public static Document loadMisformed(String html, String encoding) throws IOException, SAXException, ParserConfigurationException {
        return loadMisformed(new ByteArrayInputStream(html.getBytes()), encoding);
    }

    /**
     * Works in two passes: TagSoup repairs the markup and writes it as UTF-8 XML into a byte
     * buffer, then that text is parsed again with the non-namespace-aware builder to produce a
     * DOM.
     */
    public static Document loadMisformed(InputStream is, String encoding) throws IOException, SAXException, ParserConfigurationException {
        InputSource in = new InputSource(is);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        Parser p = new Parser();
        OutputStreamWriter w = new OutputStreamWriter(bo, "UTF-8");
        XMLWriter writer = new XMLWriter(w);
        writer.setOutputProperty(XMLWriter.ENCODING, "UTF-8");
        // Installed below as TagSoup's auto-detector property, configured with the caller's
        // encoding.
        ForceCharsetReader r = new ForceCharsetReader();
        r.setCharSet(encoding);
        p.setContentHandler(writer);
        p.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/auto-detector", r);
        p.setFeature("http://xml.org/sax/features/namespaces", true);
        in.setEncoding(encoding);
        p.parse(in);
        // Decoded as UTF-8 to match the writer above; any other charset would garble non-ASCII
        // characters.
        StringReader reader = new StringReader(bo.toString("UTF-8"));
        Document doc = getDocumentBuilder().parse(new InputSource(reader));
        reader.close();
        return doc;
    }

    private static DocumentBuilder getDocumentBuilder(boolean namespace) throws ParserConfigurationException {
        return getDocumentBuilder(namespace, false);
    }

    private static DocumentBuilder getDocumentBuilder(boolean namespace, boolean dtdlocation) throws ParserConfigurationException {
        // Setting this system property on every call makes DocumentBuilderFactory.newInstance,
        // here and anywhere else in the JVM afterwards, use the JDK's internal Xerces factory,
        // which is why the name check below normally passes.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(namespace);
        // The feature calls are guarded by the class name because setFeature throws
        // ParserConfigurationException on a factory that does not recognize a feature.
        if(dbf.getClass().getName().contains("xerces")) {
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        return dbf.newDocumentBuilder();
    }

    private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        return getDocumentBuilder(false);
    }

    /**
     * Closes the caller's stream after a successful parse; if parsing throws, the stream is left
     * open.
     */
    public static Document load(InputStream is) throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilder builder = getDocumentBuilder();
        Document doc = builder.parse(is);
        is.close();
        return doc;
    };

    /**
     * The file stream is buffered and closed in finally, so it is released even when parsing
     * fails.
     */
    public static Document load(File f) throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilder builder = getDocumentBuilder();
        InputStream is = new FileInputStream(f);
        try {
            Document doc = builder.parse(new BufferedInputStream(is));
            return doc;
        } finally {
            is.close();
        }
    }

    public static Document load(InputStream is, boolean namespace, boolean dtdlocation) throws SAXException,
            ParserConfigurationException, IOException {
        return  load(is, namespace);
    }

    public static Document load(InputStream is, boolean namespace) throws SAXException,
            ParserConfigurationException, IOException {

        DocumentBuilder builder = getDocumentBuilder(namespace);
        Document doc = builder.parse(is);
        is.close();
        return doc;
    }

    public static Document load(String xmlStringAsUTF8) throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilder builder = getDocumentBuilder();
        Document doc = builder.parse(UtilText.asInputStream(xmlStringAsUTF8, "UTF-8"));
        return doc;
    }

    public static Document createDocument(String rootElementName) throws
            ParserConfigurationException {

        DocumentBuilder builder = getDocumentBuilder();
        Document doc = builder.newDocument();
        Element rootElement = doc.createElement(rootElementName);
        doc.appendChild(rootElement);
        return doc;
    }

    /**
     * Builds through DOMImplementation so the DocumentType from meta is attached to the new
     * document; publicId and namespaceUri stay null unless the caller sets them on the XMLMeta
     * after construction.
     */
    public static Document createDocument(XMLMeta meta) throws
            ParserConfigurationException {
        DocumentBuilder builder = getDocumentBuilder();
        DOMImplementation impl = builder.getDOMImplementation();
        DocumentType dt =  impl.createDocumentType(meta.doctypeRootElement, meta.publicId, meta.systemId);
        Document doc = impl.createDocument(meta.namespaceUri, meta.xmlRootElement, dt);
        if(meta.namespaceUri != null) {
            doc.getDocumentElement().setAttribute("xmlns", meta.namespaceUri);
        }
        return doc;
    }

    public static class XMLMeta {
        public String namespaceUri;
        public String publicId;
        public String doctypeRootElement;
        public String systemId;
        public String xmlRootElement;

        /**
         * The XML root name comes from XMLMarshaller.getRootName(cls), so the doctype root and the
         * element root can differ.
         */
        public XMLMeta(String doctypeRootElement, String systemId, Class<?> cls) {
            this.doctypeRootElement = doctypeRootElement;
            this.systemId = systemId;
            this.xmlRootElement = XMLMarshaller.getRootName(cls);
        }
    }

    public static String transform(Document d) throws Exception {
        return transform(d, false);
    }

    /**
     * Example: a root attribute xmlns:a="urn:x" puts a→urn:x into ns1 and urn:x→a into ns2. Only
     * the root element's attributes are read, and only in a namespace-aware DOM, since otherwise
     * getPrefix returns null and both maps stay empty.
     */
    public static String transform(Document d, boolean indent) throws
            Exception {
        Map<String, String> ns2 = new HashMap<String, String>();
        Map<String, String> ns1 = new HashMap<String, String>();
        NamedNodeMap namedNodeMap = d.getDocumentElement().getAttributes();
        for(int i = 0, n = namedNodeMap.getLength(); i < n; i++) {
            Node n1 = namedNodeMap.item(i);
            if("xmlns".equals(n1.getPrefix())) {
                ns1.put(n1.getLocalName(), n1.getNodeValue());
                ns2.put(n1.getNodeValue(), n1.getLocalName());
            }
        }
        StringWriter writer = new StringWriter();
        XMLDocType type = XMLDocType.createDOCTYPE(d.getDoctype());
        FastXMLSerializer ser = new FastXMLSerializer(indent);
        ser.setOutput(writer);
        ser.startDocument("utf-8", true);
        // An empty string is passed when the document has no doctype or the doctype has no
        // identifiers.
        ser.docdecl(type.toString());
        ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", indent);

        processPI(ser, d);

        serialize(ser, d.getDocumentElement(), ns2, ns1);
        ser.flush();
        return writer.toString();
    }

    /**
     * Writes only processing instructions that are direct children of the Document, in order,
     * before the root element, including any that follow the root in the DOM.
     */
    private static void processPI(XmlSerializer ser, Document d) throws
            IllegalArgumentException, IllegalStateException, IOException {
        NodeList nodes = d.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if(n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
                ser.processingInstruction(assembleProcessingInstruction((ProcessingInstruction)n));
            }
        }
    }

    /**
     * Follows the same steps as the String variant but writes UTF-8 straight to os with no indent
     * setting; the serializer is flushed but os is not closed here.
     */
    public static void transform(Document d, OutputStream os) throws
            Exception {
        Map<String, String> ns2 = new HashMap<String, String>();
        Map<String, String> ns1 = new HashMap<String, String>();
        NamedNodeMap namedNodeMap = d.getDocumentElement().getAttributes();
        for(int i = 0, n = namedNodeMap.getLength(); i < n; i++) {
            Node n1 = namedNodeMap.item(i);
            if("xmlns".equals(n1.getPrefix())) {
                ns1.put(n1.getLocalName(), n1.getNodeValue());
                ns2.put(n1.getNodeValue(), n1.getLocalName());
            }
        }
        XMLDocType type = XMLDocType.createDOCTYPE(d.getDoctype());
        FastXMLSerializer ser = new FastXMLSerializer();
        ser.setOutput(os, "UTF-8");
        ser.startDocument("UTF-8", true);
        ser.docdecl(type.toString());

        processPI(ser, d);

        serialize(ser, d.getDocumentElement(), ns2, ns1);
        ser.flush();
    }

    /**
     * Rebuilds the <?target data?> text; e.g. target xml-stylesheet with data href="s.css" gives
     * <?xml-stylesheet href="s.css"?>, which the serializer receives as one string.
     */
    private static String assembleProcessingInstruction(ProcessingInstruction p) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?");
        sb.append(p.getNodeName());
        sb.append(" ");
        sb.append(p.getData());
        sb.append("?>");
        return sb.toString();
    }

    /**
     * Here ns1 maps namespace URI to prefix. A node with a local name but no mapped URI falls back
     * to its own prefix. Otherwise the root element gets null and any other node gets the mapped
     * prefix, which is null for nodes from a non-namespace-aware parse.
     */
    private static String resolveNamespace(Node n, Map<String, String> ns1) {
        String namespace = ns1.get(n.getNamespaceURI());

        if(namespace == null && n.getLocalName() != null) {
            return n.getPrefix();
        }
        if(n == n.getOwnerDocument().getDocumentElement()) {
            return null;
        }
        return namespace;
    }

    /**
     * Nodes from a non-namespace-aware parse have no local name, so their full node name, prefix
     * included, is used.
     */
    private static String resolveName(Node n) {
        return n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
    }

    /**
     * Writes the start tag, every attribute, then the children in order, then the end tag with the
     * same namespace and name. Callers pass the URI-to-prefix map as ns1 and the prefix-to-URI map
     * as ns2.
     */
    private static void serialize(XmlSerializer ser, Node n, Map<String, String> ns1, Map<String, String> ns2) throws
            Exception {
        // namespace handling!
        String namespace = resolveNamespace(n, ns1);
        String name = resolveName(n);
        ser.startTag(namespace, name);
        NamedNodeMap attributes = n.getAttributes();
        int cnt_attributes = attributes.getLength();
        for(int i = 0; i < cnt_attributes; i++) {
            // namespace handling!
            Node node = attributes.item(i);
            String attributeNamespace = resolveNamespace(node, ns1);
            String attributeName = resolveName(node);
            String value = node.getNodeValue();
            ser.attribute(attributeNamespace, attributeName, value);
        }
        NodeList nl = n.getChildNodes();
        int cnt = nl.getLength();
        for(int i = 0; i < cnt; i++) {
            Node node = nl.item(i);
            // Element children recurse; CDATA, comments, entity references, text and processing
            // instructions each map onto one serializer call.
            switch(node.getNodeType()) {
                case Node.CDATA_SECTION_NODE:
                    ser.cdsect(node.getNodeValue());
                    break;
                case Node.COMMENT_NODE:
                    ser.comment(node.getNodeValue());
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    ser.entityRef(node.getNodeName());
                    break;
                case Node.TEXT_NODE:
                    ser.text(node.getNodeValue());
                    break;
                case Node.ELEMENT_NODE:
                    serialize(ser, node, ns1, ns2);
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    ser.processingInstruction(assembleProcessingInstruction((ProcessingInstruction)node));
                    break;
                // The default branch and the node types listed here produce no output, so such
                // nodes are dropped.
                default:
                case Node.ATTRIBUTE_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                case Node.DOCUMENT_NODE:
                case Node.DOCUMENT_TYPE_NODE:
                case Node.ENTITY_NODE:
                case Node.NOTATION_NODE:
                    // we do not support them -->
            }
        }
        ser.endTag(namespace, name);
    }

    /**
     * Wraps one TypeConverter as two. The unmarshaller side matches only the exact class through
     * equals, so subclasses are not converted, ignores the annotation information and calls
     * fromString. The marshaller side is registered under tClass and calls toString.
     */
    public static <T> void addTypeConverter(final Class<T> tClass, final TypeConverter<T> converter) {
        XMLUnmarshaller.addConverter(new XMLUnmarshaller.TypeConverter() {
            @Override
            public boolean isType(Class<?> aClass) {
                return aClass.equals(tClass);
            }

            @Override
            public Object convert(AnnotationInformation info, String content) {
                return converter.fromString(content);
            }
        });
        XMLMarshaller.addConverter(tClass, new XMLMarshaller.TypeConverter<T>() {
            @Override
            public String convert(T cls) {
                return converter.toString(cls);
            }
        });

    }


    /**
     * addTypeConverter uses fromString on the unmarshalling side and toString on the marshalling
     * side.
     */
    public static interface TypeConverter<T> {
        public T fromString(String s);
        public String toString(T cls);
    }
}
