/*
 * Circle reads and writes the center (cx, cy) and radius (r) of an SVG circle element on top of
 * the shape attributes its superclass handles. Parsing and writing each call the superclass first,
 * then handle the three circle values, all scaled by the document's density. Fluent setters return
 * the same instance so calls can be chained.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Circle defines attributes for SVG shape 'circle'
 *
 */
public class Circle extends BaseShape<Circle> {

    /**
     * NaN marks a value that was never parsed or set; the getters return it unchanged, so callers
     * must check with Float.isNaN.
     */
    private float cx = Float.NaN;
    private float cy = Float.NaN;
    private float r = Float.NaN;

    Circle(WillDocument document, Node node) throws XMLParseException {
        super(document, node);
    }

    Circle(WillDocument document) {
        super(document);
    }

    @Override
    protected void parseNodeProperties(Node node, ArrayList<Part> media) throws XMLParseException, WILLFormatException {
        // Shared shape attributes are parsed before the circle-specific ones.
        super.parseNodeProperties(node, media);
        // When the lookup returns null the field keeps its prior value, which is NaN on a freshly
        // built circle.
        XMLAttributeValue value = XMLUtils.getAttributeValue(node, "cx", 3, 3, document.density);
        if (value != null) {
            cx = value.floatValue;
        }
        value = XMLUtils.getAttributeValue(node, "cy", 3, 3, document.density);
        if (value != null) {
            cy = value.floatValue;
        }
        value = XMLUtils.getAttributeValue(node, "r", 3, 3, document.density);
        if (value != null) {
            r = value.floatValue;
        }
    }

    @Override
    protected void setNodeProperties(Document domDocument, Node node) throws XMLParseException {
        super.setNodeProperties(domDocument, node);
        Element e = (Element)node;
        // Values are converted through the same document density that was passed when parsing, so
        // a read followed by a write round-trips the scale.
        XMLUtils.setAttributeValue(domDocument, e, "cx", XMLUtils.getLengthValue(cx, document.density));
        XMLUtils.setAttributeValue(domDocument, e, "cy", XMLUtils.getLengthValue(cy, document.density));
        XMLUtils.setAttributeValue(domDocument, e, "r", XMLUtils.getLengthValue(r, document.density));
    }

    /**
     * Set circle cx property.
     * @param cx value
     * @return this
     */
    public Circle cx(float cx) {
        // Returns this so calls chain, for example circle.cx(10).cy(20).r(5).
        this.cx = cx;
        return this;
    }

    public float getCx() {
        return cx;
    }

    /**
     * Set circle cy property.
     * @param cy value
     * @return this
     */
    public Circle cy(float cy) {
        this.cy = cy;
        return this;
    }

    public float getCy() {
        return cy;
    }

    /**
     * Set circle r property.
     * @param r value
     * @return this
     */
    public Circle r(float r) {
        this.r = r;
        return this;
    }

    public float getR() {
        return r;
    }

    @Override
    protected Node createNodeModel(Document domDocument) throws XMLParseException {
        // Creates a bare "circle" element; its attributes are filled afterwards by
        // setNodeProperties.
        return domDocument.createElement(getW3cNodeName());
    }

    @Override
    public int getType() {
        return TYPE_CIRCLE;
    }

    @Override
    String getW3cNodeName() {
        return "circle";
    }

    @Override
    int getW3cNodeType() {
        return Node.ELEMENT_NODE;
    }

}
