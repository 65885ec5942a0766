/*
 * Models an SVG tspan element. Its text attributes come from BaseText, and this class adds only
 * the type code and the "tspan" tag that createNodeModel uses to build its element.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents SVG tspan tag
 */
public class TextSpan extends BaseText<TextSpan>
{
    // Creation
    TextSpan(WillDocument document, Node n) throws XMLParseException
    {
        super(document, n);
    }

    TextSpan(WillDocument document)
    {
        super(document);
    }

    @Override
    protected Node createNodeModel(Document dom) throws XMLParseException
    {
        Element e = dom.createElement(getW3cNodeName());
        return e;
    }

    @Override
    public int getType()
    {
        return TYPE_TEXTSPAN;
    }

    @Override
    String getW3cNodeName()
    {
        return "tspan";
    }
}
