/*
 * Holds the character data inside a text or tspan element as a DOM text node. It works out its
 * effective font and fill by walking up the chain of parent nodes. Each style getter returns the
 * first value set on a BaseText ancestor, or a fixed default. The fill colour combines the nearest
 * ancestor colour with the opacities found from that ancestor upward.
 */
package com.renreria.ink.willformat;

import android.graphics.Color;

import com.renreria.ink.willformat.aspects.FillColorable;
import com.renreria.ink.willformat.aspects.FontStyle;
import com.renreria.ink.willformat.aspects.FontWeight;
import com.renreria.ink.willformat.aspects.TextDecoration;
import com.renreria.ink.willformat.xml.XMLParseException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Text values
 */
public class TextNode extends BaseNode
{
    private String text;

    // Creation
    TextNode(WillDocument document, Node n) throws XMLParseException
    {
        super(document, n);
    }

    TextNode(WillDocument document)
    {
        super(document);
    }

    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> contentParts) throws XMLParseException, WILLFormatException
    {
        // Only DOM text nodes supply content; for any other node type, text keeps its current
        // value.
        if (n.getNodeType() == Node.TEXT_NODE)
        {
            text = n.getTextContent();
        }
    }

    @Override
    protected void setNodeProperties(Document dom, Node n) throws XMLParseException
    {
        // Nothing to do here
    }

    public TextNode text(String text)
    {
        this.text = text;
        return this;
    }

    public String getText()
    {
        return text;
    }

    @Override
    protected Node createNodeModel(Document dom) throws XMLParseException
    {
        // Null or whitespace-only text cannot be written, so such a node fails here when its model
        // is created instead of producing an empty text node.
        if (text == null || text.trim().equals(""))
        {
            throw new XMLParseException("Empty text nodes are not allowed.");
        }

        org.w3c.dom.Text t = dom.createTextNode(text);
        return t;
    }

    // API
    public float getFontSize()
    {
        // Ancestors that are not BaseText are skipped, but the walk goes on through them. A NaN
        // size from a BaseText means unset, so the search continues upward.
        BaseNode tmp = parentNode;
        while (tmp != null)
        {
            if (tmp instanceof BaseText)
            {
                BaseText b = (BaseText)tmp;
                if (!Float.isNaN(b.getFontSize()))
                {
                    return b.getFontSize();
                }
            }
            tmp = tmp.parentNode;
        }
        return Float.NaN;
    }

    public FontStyle getFontStyle()
    {
        BaseNode tmp = parentNode;
        while (tmp != null)
        {
            if (tmp instanceof BaseText)
            {
                BaseText b = (BaseText)tmp;
                if (b.getFontStyle() != null)
                {
                    return b.getFontStyle();
                }
            }
            tmp = tmp.parentNode;
        }
        // Reached only when no BaseText ancestor has a style set, which includes a node with no
        // parent.
        return FontStyle.NORMAL;
    }

    public FontWeight getFontWeight()
    {
        BaseNode tmp = parentNode;
        while (tmp != null)
        {
            if (tmp instanceof BaseText)
            {
                BaseText b = (BaseText)tmp;
                if (b.getFontWeight() != null)
                {
                    return b.getFontWeight();
                }
            }
            tmp = tmp.parentNode;
        }
        return FontWeight.NORMAL;
    }

    public TextDecoration getTextDecoration()
    {
        BaseNode tmp = parentNode;
        while (tmp != null)
        {
            if (tmp instanceof BaseText)
            {
                BaseText b = (BaseText)tmp;
                if (b.getTextDecoration() != null)
                {
                    return b.getTextDecoration();
                }
            }
            tmp = tmp.parentNode;
        }
        return TextDecoration.NONE;
    }

    public int getFillColor()
    {
        float a;
        int color = Color.BLACK;
        float fillOpacity = 1;

        BaseNode tmp = parentNode;

        while (tmp != null)
        {
            // The first loop stops at the nearest FillColorable ancestor that has a fill colour
            // and leaves tmp on that node. If no ancestor has one, tmp ends as null, the opacity
            // loop is skipped and the result is opaque black.
            if (tmp instanceof FillColorable)
            {
                FillColorable c = (FillColorable)tmp;
                if (c.hasFillColor())
                {
                    color = c.getFillColorRGB();
                    break;
                }
            }
            tmp = tmp.parentNode;
        }

        // Opacity is accumulated from the node that defines the color upwards
        while (tmp != null)
        {
            if (tmp instanceof FillColorable)
            {
                FillColorable c = (FillColorable)tmp;
                if (c.hasFillOpacity())
                {
                    // Opacity is on a 0 to 255 scale. For example, opacities 255 and 51 give 1.0 *
                    // 0.2 = 0.2, so the alpha becomes (int)(0.2 * 255) = 51. Opacity on nodes
                    // between this node and the colour-defining node is not counted.
                    fillOpacity *= c.getFillOpacity() / 255f;
                }
            }
            tmp = tmp.parentNode;
        }

        a = fillOpacity;

        // Only the red, green and blue of the found colour are kept; its own alpha is replaced by
        // the accumulated opacity.
        return Color.argb((int)(a * 255), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    @Override
    protected ArrayList<Class<? extends BaseNode>> getSupportedChildNodes()
    {
        return null;
    }

    @Override
    public int getType()
    {
        return TYPE_TEXTNODE;
    }

    @Override
    String getW3cNodeName()
    {
        // "#text" is the name the DOM gives every text node.
        return "#text";
    }

    @Override
    int getW3cNodeType()
    {
        return Node.TEXT_NODE;
    }
}
