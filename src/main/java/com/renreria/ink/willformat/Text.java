/*
 * Models an SVG text element. Its text attributes come from BaseText, and this class adds only the
 * type code and the "text" tag that createNodeModel uses to build its element.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents SVG text tag
 */
public class Text extends BaseText<Text>
{
    // Creation
    Text(WillDocument document, Node n) throws XMLParseException
    {
        super(document, n);
    }

    Text(WillDocument document)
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
        return TYPE_TEXT;
    }

    @Override
    String getW3cNodeName()
    {
        return "text";
    }
}
