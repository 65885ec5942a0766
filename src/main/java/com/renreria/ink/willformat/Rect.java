/*
 * Models an SVG rect element with optional corner radii, size and position, which it reads from
 * and writes back to a DOM node. Parsing and writing follow the same order: the base shape's
 * attributes, then rx and ry, then the size helper, then the position helper, each scaled by the
 * document density. Size and position live in two helper objects that the aspect methods forward
 * to. The fluent setters return this so calls can be chained.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.aspects.Measurable;
import com.renreria.ink.willformat.aspects.Positionable;
import com.renreria.ink.willformat.aspects.impl.MeasurableImpl;
import com.renreria.ink.willformat.aspects.impl.PositionableImpl;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents SVG rect tag
 */
public class Rect extends BaseShape<Rect> implements Measurable, Positionable
{
    /**
     * Holds width and height; getWidth, setWidth, getHeight and setHeight all forward here.
     */
    MeasurableImpl rectNature = new MeasurableImpl();
    /**
     * Holds x and y for the Positionable methods.
     */
    PositionableImpl positionNature = new PositionableImpl();
    /**
     * NaN marks a corner radius that has not been set or parsed; it stays NaN when the node has no
     * rx or ry attribute.
     */
    private float rx = Float.NaN;
    private float ry = Float.NaN;

    // Creation
    Rect(WillDocument document)
    {
        super(document);
    }

    Rect(WillDocument document, Node n) throws XMLParseException
    {
        super(document, n);
    }

    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> contentParts) throws XMLParseException, WILLFormatException
    {
        super.parseNodeProperties(n, contentParts);

        XMLAttributeValue v;
        // Get rx
        v = XMLUtils.getAttributeValue(n, "rx", 3, 3, document.density);
        if (v != null)
        {
            rx = v.floatValue;
        }

        // Get ry
        v = XMLUtils.getAttributeValue(n, "ry", 3, 3, document.density);
        if (v != null)
        {
            ry = v.floatValue;
        }

        // Rect properties
        rectNature.parseAttributes(n, document.density);

        positionNature.parseAttributes(n, document.density);
    }

    @Override
    protected void setNodeProperties(Document dom, Node n) throws XMLParseException
    {
        super.setNodeProperties(dom, n);

        Element e = (Element)n;

        // Set the corner radiuses
        XMLUtils.setAttributeValue(dom, e, "rx", XMLUtils.getLengthValue(rx, document.density));
        XMLUtils.setAttributeValue(dom, e, "ry", XMLUtils.getLengthValue(ry, document.density));

        // Set the rect attributes
        rectNature.setAttributes(dom, e, document.density);

        positionNature.setAttributes(dom, e, document.density);
    }

    // Methods
    public Rect rx(float rx)
    {
        // Stores the radius as given, with no density scaling, and returns this for chaining.
        this.rx = rx;
        return this;
    }

    public Rect ry(float ry)
    {
        this.ry = ry;
        return this;
    }

    public float getRx()
    {
        return rx;
    }

    public float getRy()
    {
        return ry;
    }

    // Overrides
    @Override
    public Rect id(String id)
    {
        // Overridden so that id() returns Rect rather than the base type, which keeps chained
        // calls typed as Rect.
        setId(id);
        return this;
    }

    // Aspect implementations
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

    public Rect width(float val)
    {
        setWidth(val);
        return this;
    }

    public Rect height(float val)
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
    public float getX()
    {
        return positionNature.getX();
    }

    public Rect x(float x)
    {
        // x(), y(), width() and height() wrap the setters so callers can chain them, e.g.
        // rect.x(10).y(20).width(100).
        setX(x);
        return this;
    }

    @Override
    public void setX(float x)
    {
        positionNature.setX(x);
    }

    @Override
    public float getY()
    {
        return positionNature.getY();
    }

    public Rect y(float y)
    {
        setY(y);
        return this;
    }

    @Override
    public void setY(float y)
    {
        positionNature.setY(y);
    }

    @Override
    public int getType()
    {
        return TYPE_RECT;
    }

    @Override
    String getW3cNodeName()
    {
        // Used by createNodeModel as the element name.
        return "rect";
    }

    @Override
    int getW3cNodeType()
    {
        return Node.ELEMENT_NODE;
    }
}
