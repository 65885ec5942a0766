package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Ellipse represents the generalization of the circle shape with possibly different radii on the {@code x} and {@code y} axes.
 */
public class Ellipse extends BaseShape<Ellipse> {
    /**
     * NaN marks a coordinate that was never set. A value stays NaN when the attribute is absent
     * while parsing.
     */
    private float cx = Float.NaN;
    private float cy = Float.NaN;
    private float rx = Float.NaN;
    private float ry = Float.NaN;

    Ellipse(WillDocument document) {
        super(document);
    }

    Ellipse(WillDocument document, Node node) throws XMLParseException {
        super(document, node);
    }

    protected void parseNodeProperties(Node node, ArrayList<Part> nodeParts) throws XMLParseException, WILLFormatException {
        super.parseNodeProperties(node, nodeParts);
        XMLAttributeValue attr;
        // The meaning of the numeric arguments and the use of density belong to XMLUtils. A
        // missing attribute yields null and leaves the field unchanged.
        attr = XMLUtils.getAttributeValue(node, "rx", 3, 3, document.density);
        if(attr != null) rx = attr.floatValue;
        attr = XMLUtils.getAttributeValue(node, "ry", 3, 3, document.density);
        if(attr != null) ry = attr.floatValue;
        attr = XMLUtils.getAttributeValue(node, "cx", 3, 3, document.density);
        if(attr != null) cx = attr.floatValue;
        attr = XMLUtils.getAttributeValue(node, "cy", 3, 3, document.density);
        if(attr != null) cy = attr.floatValue;
    }
    
    protected void setNodeProperties(Document shapesDoc, Node node) throws XMLParseException {
        super.setNodeProperties(shapesDoc, node);
        Element el = (Element) node;

        // All four attributes are written whether or not they were set, so a NaN field is passed
        // to getLengthValue as it is.
        XMLUtils.setAttributeValue(shapesDoc, el, "cx", XMLUtils.getLengthValue(cx, document.density));
        XMLUtils.setAttributeValue(shapesDoc, el, "cy", XMLUtils.getLengthValue(cy, document.density));
        XMLUtils.setAttributeValue(shapesDoc, el, "rx", XMLUtils.getLengthValue(rx, document.density));
        XMLUtils.setAttributeValue(shapesDoc, el, "ry", XMLUtils.getLengthValue(ry, document.density));
    }
    
    /**
     * Sets the {@code center point on the x axis}.
     * @param cx the center point on the x axis. 
     * @return the ellipse for chained property setting.
     */
    public Ellipse cx(float cx) {
        this.cx = cx;
        return this;
    }
    
    /**
     * Returns the {@code center point on the x axis}.
     * @return the center point on the x axis.
     */
    public float getCx() {
        return cx;
    }
    
    /**
     * Sets the {@code center point on the y axis}.
     * @param cy the center point on the y axis. 
     * @return the ellipse for chained property setting.
     */
    public Ellipse cy(float cy) {
        this.cy = cy;
        return this;
    }
    
    /**
     * Returns the {@code center point on the y axis}.
     * @return the center point on the y axis.
     */
    public float getCy() {
        return cy;
    }
    
    /**
     * Sets the {@code radius on the x axis}.
     * @param rx the radius on the x axis. 
     * @return the ellipse for chained property setting.
     */
    public Ellipse rx(float rx) {
        this.rx = rx;
        return this;
    }
    
    /**
     * Returns the {@code radius on the x axis}.
     * @return the radius on the x axis.
     */
    public float getRx() {
        return rx;
    }
    
    /**
     * Sets the {@code radius on the y axis}.
     * @param ry the radius on the y axis. 
     * @return the ellipse for chained property setting.
     */
    public Ellipse ry(float ry) {
        this.ry = ry;
        return this;
    }
    
    /**
     * Returns the {@code radius on the y axis}.
     * @return the radius on the y axis.
     */
    public float getRy() {
        return ry;
    }
    
    /**
     * The element is created empty. Its attributes are added later by setNodeProperties.
     */
    protected Node createNodeModel(Document shapesDoc) throws XMLParseException {
        return shapesDoc.createElement(getW3cNodeName());
    }

    public int getType() {
        // A fixed type code for this shape class.
        return TYPE_ELLIPSE;
    }
    
    /**
     * This name is used both for the created element and, through getW3cNodeName, when matching
     * nodes.
     */
    String getW3cNodeName() {
        return "ellipse";
    }
}
