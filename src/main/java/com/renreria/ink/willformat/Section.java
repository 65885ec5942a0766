/*
 * Models the root svg element of one WILL section: its size, an optional background image and its
 * child nodes. A section is loaded by finding the first svg element at the top of a parsed DOM and
 * passing it to setNode. Saving goes the other way: getDOM builds a fresh DOM from
 * getElementModel, and serialize streams it out through a default Transformer. The background is
 * kept as an Image and is written as a defs/pattern/image block plus a rect whose fill points at
 * that pattern. Children added through add or addChild have this section recorded as their
 * containing section.
 */
package com.renreria.ink.willformat;

import android.graphics.Bitmap;

import com.renreria.ink.willformat.aspects.Measurable;
import com.renreria.ink.willformat.aspects.impl.MeasurableImpl;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents SVG base svg tag.
 */
public class Section extends BaseNode implements PartContent, Measurable
{
    /**
     * Every Section shares this list, which the static block fills once. getSupportedChildNodes
     * hands out this same object, so changing it affects all instances.
     */
    private static ArrayList<Class<? extends BaseNode>> supportedChildren = new ArrayList<Class<? extends BaseNode>>();
    /**
     * Null when the section has no background; hasBackground and getBackground test this field.
     */
    Image backgroundImage;
    MeasurableImpl rectNature = new MeasurableImpl();

    static
    {
        supportedChildren.add(BaseElement.class);
    }

    // Creation
    Section(WillDocument document)
    {
        super(document);
    }

    Section(WillDocument document, Document dom, ArrayList<Part> contentParts) throws XMLParseException, WILLFormatException
    {
        // The document must be in place before any node parsing, because parseNodeProperties uses
        // document.density and passes document to the background Image.
        setDocument(document);

        // Search for svg tag
        NodeList nl = dom.getChildNodes();
        // Only the DOM's direct children are scanned, and the match on "svg" ignores case. The
        // first match wins and any later one is ignored; if there is no match, setNode is never
        // called.
        for(int i=0;i<nl.getLength();i++)
        {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equalsIgnoreCase("svg"))
            {
                // Load the node from the dom
                setNode(n, contentParts);
                break;
            }
        }
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> contentParts) throws XMLParseException, WILLFormatException
    {
        // Section attributes
        rectNature.parseAttributes(n, document.density);

        // A background is recognised only in the exact shape setNodeProperties writes: a rect with
        // id willfileformat.background.rect whose fill is exactly "url(#background)", then defs, a
        // pattern with id background, and an image inside it. If any link is missing, the section
        // simply has no background and no error is raised.
        Node rect = XMLUtils.getChildElementByNameAndId(n, "rect", "willfileformat.background.rect");
        if (rect != null && "url(#background)".equals(XMLUtils.getAttributeAsString(rect, "fill")))
        {
            Node defs = XMLUtils.getChildNodeByName(n, Node.ELEMENT_NODE, "defs");
            if (defs != null)
            {
                Node pattern = XMLUtils.getChildElementByNameAndId(defs, "pattern", "background");
                if (pattern != null)
                {
                    Node image = XMLUtils.getChildNodeByName(pattern, "image");
                    if (image != null)
                    {
                        // The image is parsed from its own node and tied to this section. It then
                        // gets the data source that its relationship id resolves to among
                        // contentParts.
                        backgroundImage = new Image(document, image);
                        backgroundImage.parseNode(contentParts);
                        backgroundImage.containingSection = this;
                        try
                        {
                            WillDocument.DataSource source = resolveDataSource(document, backgroundImage.getRelId(), contentParts);
                            backgroundImage.setDataSource(source);
                        }
                        catch (IOException e)
                        {
                            // Any I/O failure while resolving the image is reported as a format
                            // error.
                            throw new WILLFormatException("Can't resolve background image.");
                        }
                    }
                }
            }
        }
    }

    Document getDOM() throws ParserConfigurationException, DOMException, XMLParseException
    {
        // Each call builds a new, empty document whose only child is this section's element model.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        // Create document from DOM
        Document dom = db.newDocument();
        dom.appendChild(getElementModel(dom));
        return dom;
    }

    @Override
    public void serialize(OutputStream os) throws WILLFormatException, DOMException, XMLParseException
    {
        try
        {
            // newTransformer() returns an identity transform, so the DOM is copied to the stream
            // as it is. Each configuration or transform failure is rethrown as WILLFormatException
            // carrying the original message.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            StreamResult result = new StreamResult(os);
            DOMSource source = new DOMSource(getDOM());
            transformer.transform(source, result);
        }
        catch (TransformerConfigurationException e)
        {
            throw new WILLFormatException("TransformerConfigurationException: " + e.getLocalizedMessage());
        }
        catch (TransformerFactoryConfigurationError e)
        {
            throw new WILLFormatException("TransformerFactoryConfigurationError: " + e.getLocalizedMessage());
        }
        catch (ParserConfigurationException e)
        {
            throw new WILLFormatException("ParserConfigurationException: " + e.getLocalizedMessage());
        }
        catch (TransformerException e)
        {
            throw new WILLFormatException("TransformerException: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void setNodeProperties(Document dom, Node n) throws XMLParseException
    {
        Element e = (Element)n;

        // Set the root node attributes
        XMLUtils.setAttributeValue(dom, e, "id", id);
        // Namespace declarations are written as plain attributes: the default SVG namespace, and
        // the r prefix used by r:id relationship attributes.
        XMLUtils.setAttributeValue(dom, e, "xmlns", "http://www.w3.org/2000/svg");
        XMLUtils.setAttributeValue(dom, e, "xmlns:r", "http://schemas.willfileformat.org/2015/relationships");

        // Section attributes
        rectNature.setAttributes(dom, e, document.density);

        // Add background, if needed
        if (hasBackground())
        {
            // The pattern is sized to the section's width and height in user space.
            // preserveAspectRatio "xMidYMid slice" fills that tile while keeping the image's
            // aspect ratio, and crops whatever overflows.
            Element defs = dom.createElement("defs");
            Element pattern = dom.createElement("pattern");
            XMLUtils.setAttributeValue(dom, pattern, "id", "background");
            XMLUtils.setAttributeValue(dom, pattern, "patternUnits", "userSpaceOnUse");
            XMLUtils.setAttributeValue(dom, pattern, "width",
                    XMLUtils.getLengthValue(rectNature.getWidth(), document.density));
            XMLUtils.setAttributeValue(dom, pattern, "height",
                    XMLUtils.getLengthValue(rectNature.getHeight(), document.density));
            Element image = (Element)backgroundImage.getElementModel(dom);
            XMLUtils.setAttributeValue(dom, image, "preserveAspectRatio", "xMidYMid slice");

            // appendChild returns the appended node, so this one expression nests image inside
            // pattern inside defs.
            defs.appendChild(pattern).appendChild(image);
            e.appendChild(defs);
            // The rect that paints the background is appended after defs and starts at 0,0. It
            // uses the same id and fill that parseNodeProperties looks for, so a saved background
            // is found again on load.
            Element rect = dom.createElement("rect");
            XMLUtils.setAttributeValue(dom, rect, "id", "willfileformat.background.rect");
            XMLUtils.setAttributeValue(dom, rect, "x", "0");
            XMLUtils.setAttributeValue(dom, rect, "y", "0");
            XMLUtils.setAttributeValue(dom, rect, "width",
                    XMLUtils.getLengthValue(getWidth(), document.density));
            // The rect height is the section height times the number of findChildren(TYPE_VIEW) results,
            // e.g. 1000 with 3 gives 3000; with none it is 0.
            XMLUtils.setAttributeValue(dom, rect, "height",
                    XMLUtils.getLengthValue(getHeight() * findChildren(TYPE_VIEW).size(), document.density));
            XMLUtils.setAttributeValue(dom, rect, "fill", "url(#background)");

            e.appendChild(rect);
        }
    }

    @Override
    public <E extends BaseNode> E add(E child) throws UnsupportedOperationException
    {
        // The containing section is set before delegating, so the child already points here when
        // the base method runs.
        child.containingSection = this;
        return super.add(child);
    }

    @Override
    public <E extends BaseNode> Section addChild(E child)
    {
        child.containingSection = this;
        return (Section)super.addChild(child);
    }

    // Methods

    @Override
    public ArrayList<BaseNode> getChildren()
    {
        // Returns the live elements list itself, so changes made through it alter the section's
        // children.
        return this.elements;
    }

    public Section id(String id)
    {
        this.id = id;
        return this;
    }

    void setDocument(WillDocument document)
    {
        // Each child holds its own document reference, so every node that findChildren(-1) returns
        // is updated to match.
        this.document = document;

        // Set to all children
        List<BaseNode> children = findChildren(-1);
        for (BaseNode child : children)
        {
            child.document = document;
        }
    }

    public void setBackground(Bitmap bmp, ContentType type) throws WILLFormatException
    {
        try
        {
            // An IOException from createImage is wrapped in WILLFormatException.
            setBackgroundImage(document.createImage(bmp, type));
        }
        catch (IOException e)
        {
            throw new WILLFormatException(e);
        }
    }

    public void setBackgroundImage(Image image)
    {
        this.backgroundImage = image;
        // image must not be null, because the field is dereferenced right after it is assigned;
        // the image is also linked back to this section.
        backgroundImage.containingSection = this;
    }

    public boolean hasBackground()
    {
        return backgroundImage != null;
    }

    public Bitmap getBackground()
    {
        return backgroundImage != null ? backgroundImage.getBitmap() : null;
    }

    public Image getBackgroundImage()
    {
        return backgroundImage;
    }

    // Aspect implementation
    @Override
    public float getWidth()
    {
        return rectNature.getWidth();
    }

    @Override
    public void setWidth(float val)
    {
        rectNature.setWidth(val);
    }

    @Override
    public float getHeight()
    {
        return rectNature.getHeight();
    }

    @Override
    public void setHeight(float val)
    {
        rectNature.setHeight(val);
    }

    public Section width(float val)
    {
        setWidth(val);
        return this;
    }

    public Section height(float val)
    {
        setHeight(val);
        return this;
    }

    @Override
    protected Node createNodeModel(Document dom) throws XMLParseException
    {
        Element e = dom.createElement(getW3cNodeName());
        return e;
    }

    @Override
    protected ArrayList<Class<? extends BaseNode>> getSupportedChildNodes()
    {
        return supportedChildren;
    }

    @Override
    public int getType()
    {
        return TYPE_SECTION;
    }

    @Override
    String getW3cNodeName()
    {
        return "svg";
    }

    @Override
    int getW3cNodeType()
    {
        return Node.ELEMENT_NODE;
    }
}
