package com.renreria.ink.willformat;

import android.graphics.Matrix;

import com.renreria.ink.willformat.aspects.FillColorable;
import com.renreria.ink.willformat.aspects.FontStyle;
import com.renreria.ink.willformat.aspects.FontWeight;
import com.renreria.ink.willformat.aspects.StrokeColorable;
import com.renreria.ink.willformat.aspects.TextDecoration;
import com.renreria.ink.willformat.aspects.Transformable;
import com.renreria.ink.willformat.aspects.impl.FillColorableImpl;
import com.renreria.ink.willformat.aspects.impl.StrokeColorableImpl;
import com.renreria.ink.willformat.aspects.impl.TransformNatureImpl;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract class implementing methods and fields for working with properties of Will text elements.
 * @param <T> the specific text may be TextNode or TextSpan
 *
 */
public abstract class BaseText<T extends BaseText<?>> extends BaseElement<BaseText<?>> implements FillColorable, StrokeColorable, Transformable {

    /**
     * Shared by every text instance and returned as is from getSupportedChildNodes, so any change
     * to this list applies to all text elements. Only spans and text nodes are accepted as
     * children.
     */
    private static ArrayList<Class<? extends BaseNode>> supportedChildren = new ArrayList<Class<? extends BaseNode>>();
    static {
        supportedChildren.add(TextSpan.class);
        supportedChildren.add(TextNode.class);
    }

    private String desc;
    private String title;
    private float[] x;
    private float[] y;
    /**
     * NaN marks textLength as unset. fontSize uses the same convention, and the reference-typed
     * fields use null.
     */
    private float textLength = Float.NaN;
    private String[] fontFamily;
    private float fontSize = Float.NaN;
    private FontStyle fontStyle;
    private TextDecoration textDecoration;
    private FontWeight fontWeight;
    /**
     * Fill, stroke and transform attributes are kept in these helpers. The colour, opacity and
     * transform methods below only delegate to them.
     */
    private FillColorableImpl fillNatureImpl = new FillColorableImpl();
    private StrokeColorableImpl strokeNatureImpl = new StrokeColorableImpl();
    private TransformNatureImpl transformNatureImpl = new TransformNatureImpl();

    BaseText(WillDocument document) {
        super(document);
    }

    BaseText(WillDocument document, Node node) throws XMLParseException {
        super(document, node);
    }

    @Override
    protected void parseNodeProperties(Node node, ArrayList<Part> media) throws XMLParseException, WILLFormatException {
        // Each attribute is read only when present. An absent one leaves the field at its current
        // value, which is NaN or null for a new element. x and y may hold several coordinates.
        XMLAttributeValue v = XMLUtils.getAttributeValue(node, "x", 5, 3, document.density);
        if (v != null) {
            x = v.floatArray();
        }
        v = XMLUtils.getAttributeValue(node, "y", 5, 3, document.density);
        if (v != null) {
            y = v.floatArray();
        }
        v = XMLUtils.getAttributeValue(node, "desc", 1, 1, document.density);
        if (v != null) {
            desc = v.strValue;
        }
        v = XMLUtils.getAttributeValue(node, "title", 1, 1, document.density);
        if (v != null) {
            title = v.strValue;
        }
        v = XMLUtils.getAttributeValue(node, "textLength", 3, 3, document.density);
        if (v != null) {
            textLength = v.floatValue;
        }
        v = XMLUtils.getAttributeValue(node, "font-family", 7, 1, document.density);
        if (v != null) {
            fontFamily = v.stringArray();
        }
        v = XMLUtils.getAttributeValue(node, "font-size", 3, 2, document.density);
        if (v != null) {
            fontSize = v.floatValue;
        }
        // Keyword attributes are read through the inherited lookup without the document density
        // and mapped to enums by their string value.
        v = getAttributeValue(node, "font-style", 1, 1);
        if (v != null) {
            fontStyle = FontStyle.getFontStyle(v.strValue);
        }
        v = getAttributeValue(node, "text-decoration", 1, 1);
        if (v != null) {
            textDecoration = TextDecoration.getTextDecoration(v.strValue);
        }
        v = getAttributeValue(node, "font-weight", 1, 1);
        if (v != null) {
            fontWeight = FontWeight.getFontWeight(v.strValue);
        }
        // The helpers parse their own attributes from the same node after the text-specific ones.
        fillNatureImpl.parseAttributes(node, document.density);
        strokeNatureImpl.parseAttributes(node, document.density);
        transformNatureImpl.parseAttributes(node, document.density);
    }

    @Override
    protected void setNodeProperties(Document domDocument, Node node) throws XMLParseException {
        // The cast requires an Element node; any other Node type throws ClassCastException.
        Element e = (Element)node;
        // The whole x and y arrays are written, so every coordinate survives a round trip, even
        // though getX and getY expose only the first.
        XMLUtils.setAttributeValue(domDocument, e, "x", XMLUtils.getListOfCoordinatesValue(x, document.density));
        XMLUtils.setAttributeValue(domDocument, e, "y", XMLUtils.getListOfCoordinatesValue(y, document.density));
        XMLUtils.setAttributeValue(domDocument, e, "title", title);
        XMLUtils.setAttributeValue(domDocument, e, "desc", desc);
        XMLUtils.setAttributeValue(domDocument, e, "textLength", XMLUtils.getLengthValue(textLength, document.density));
        XMLUtils.setAttributeValue(domDocument, e, "font-family", XMLUtils.getListOfStringsValue(fontFamily));
        XMLUtils.setAttributeValue(domDocument, e, "font-size", XMLUtils.getLengthValue(fontSize, document.density, "px"));
        // Unset enum properties are left out of the output rather than written.
        if (fontStyle != null) {
            XMLUtils.setAttributeValue(domDocument, e, "font-style", fontStyle.getStyle());
        }
        if (fontWeight != null) {
            XMLUtils.setAttributeValue(domDocument, e, "font-weight", fontWeight.getWeight());
        }
        if (textDecoration != null) {
            XMLUtils.setAttributeValue(domDocument, e, "text-decoration", textDecoration.getTextDecoration());
        }
        fillNatureImpl.setAttributes(domDocument, e, document.density);
        strokeNatureImpl.setAttributes(domDocument, e, document.density);
        transformNatureImpl.setAttributes(domDocument, e, document.density);
    }

    /**
     * Get the fontFamily array.
     * @return fontFamily array
     */
    public String[] getFontFamily() {
        return fontFamily;
    }

    /**
     * In case there are more fontFamily array return the first one, otherwise return null
     * @return font
     */
    public String getFont() {
        // Null when no family is set or the array is empty. After setFont(null) the array is
        // {null}, so this also returns null while getFontFamily returns a one-element array.
        return fontFamily != null && fontFamily.length > 0 ? fontFamily[0] : null;
    }

    /**
     * Set font with only one font option to be used.
     * @param font value
     */
    public void setFont(String font) {
        // Replaces any previous list, e.g. {"a", "b"} becomes {"c"}.
        this.fontFamily = new String[] {font};
    }

    /**
     * Set fontFamily with possibly several font options to be used.
     * @param fontFamily array of values
     */
    public void setFontFamily(String[] fontFamily) {
        // Stores the caller's array itself. Later changes to that array show through getFontFamily
        // and in the written attribute.
        this.fontFamily = fontFamily;
    }

    /**
     * Set font with only one font option to be used.
     * @param font value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T font(String font) {
        setFont(font);
        // The unchecked cast holds only when T is this object's own class. The same rule applies
        // to every fluent setter that returns T.
        return (T) this;
    }

    /**
     * Set fontFamily with possibly several font options to be used.
     * @param fontFamily array of values
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T fontfamily(String[] fontFamily) {
        setFontFamily(fontFamily);
        return (T) this;
    }

    /**
     * In case array property x consists of more Float values, return the first one, otherwise return Float.NaN
     * @return x value
     */
    public float getX() {
        // NaN both when x was never set and when it is an empty array. Extra coordinates are
        // ignored here.
        return x != null && x.length > 0 ? x[0] : Float.NaN;
    }

    /**
     * In case array property y consists of more Float values, return the first one, otherwise return Float.NaN
     * @return y value
     */
    public float getY() {
        // Same rule as getX: NaN for unset or empty, otherwise only the first coordinate.
        return y != null && y.length > 0 ? y[0] : Float.NaN;
    }

    /**
     * Set x property number array.
     * @param x Float number array
     */
    public void setX(float[] x) {
        // Keeps the caller's array, so later changes to it are written out too.
        this.x = x;
    }

    /**
     * Set y property  number array.
     * @param y Float number array
     */
    public void setY(float[] y) {
        this.y = y;
    }

    /**
     * Set x property.
     * @param x Float number
     */
    public void setX(float x) {
        // Replaces the whole list: after x(new float[]{10, 20, 30}) and then setX(5), x is {5}.
        this.x = new float[] {x};
    }

    /**
     * Set y property.
     * @param y Float number
     */
    public void setY(float y) {
        this.y = new float[] {y};
    }

    /**
     * Set fontStyle property.
     * @param fontStyle enum value
     */
    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * Set fontWeight property.
     * @param fontWeight enum value
     */
    public void setFontWeight(FontWeight fontWeight) {
        this.fontWeight = fontWeight;
    }

    /**
     * Set textDecoration property.
     * @param textDecoration enum value
     */
    public void setTextDecoration(TextDecoration textDecoration) {
        this.textDecoration = textDecoration;
    }

    /**
     * Set fontSize property.
     * @param fontSize Float value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T fontSize(float fontSize) {
        // Passing NaN restores the unset state used by the field default.
        this.fontSize = fontSize;
        return (T) this;
    }

    /**
     * Set fontStyle property.
     * @param fontStyle enum value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T fontStyle(FontStyle fontStyle) {
        setFontStyle(fontStyle);
        return (T) this;
    }

    /**
     * Set fontWeight property.
     *
     * @param fontWeight enum value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T fontWeight(FontWeight fontWeight) {
        setFontWeight(fontWeight);
        return (T) this;
    }
    /**
     * Set textDecoration property.
     *
     * @param textDecoration enum value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T textDecoration(TextDecoration textDecoration) {
        setTextDecoration(textDecoration);
        return (T) this;
    }

    /**
     * Set x property.
     * @param x Float value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T x(float x) {
        setX(x);
        return (T) this;
    }

    /**
     * Set x property number array.
     * @param x Float number array
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T x(float[] x) {
        setX(x);
        return (T) this;
    }

    /**
     * Set y property.
     * @param y Float value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T y(float y) {
        setY(y);
        return (T) this;
    }

    /**
     * Set y property  number array.
     * @param y Float numbers array
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T y(float[] y) {
        setY(y);
        return (T) this;
    }

    @Override
    public int getFillColor() {
        return fillNatureImpl.getFillColor();
    }

    @Override
    public void setFillColor(int fillColor) {
        fillNatureImpl.setFillColor(fillColor);
    }

    @Override
    public int getFillColorRGB() {
        return fillNatureImpl.getFillColorRGB();
    }

    @Override
    public void setFillColorRGB(int fillColor) {
        fillNatureImpl.setFillColorRGB(fillColor);
    }

    @Override
    public int getFillOpacity() {
        return fillNatureImpl.getFillOpacity();
    }

    @Override
    public void setFillOpacity(int fillOpacity) {
        fillNatureImpl.setFillOpacity(fillOpacity);
    }

    @Override
    public int getStrokeOpacity() {
        return strokeNatureImpl.getStrokeOpacity();
    }

    @Override
    public void setStrokeOpacity(int strokeOpacity) {
        strokeNatureImpl.setStrokeOpacity(strokeOpacity);
    }

    @Override
    public boolean hasFillColor() {
        return fillNatureImpl.hasFillColor();
    }

    @Override
    public boolean hasFillOpacity() {
        return fillNatureImpl.hasFillOpacity();
    }

    @Override
    public boolean hasFillGradient() {
        // Always throws UnsupportedOperationException; callers must not call it on text elements.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getStrokeColor() {
        return strokeNatureImpl.getStrokeColor();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        strokeNatureImpl.setStrokeColor(strokeColor);
    }

    @Override
    public int getStrokeColorRGB() {
        return strokeNatureImpl.getStrokeColorRGB();
    }

    @Override
    public void setStrokeColorRGB(int strokeColor) {
        strokeNatureImpl.setStrokeColorRGB(strokeColor);
    }

    @Override
    public boolean hasStrokeColor() {
        return strokeNatureImpl.hasStrokeColor();
    }

    /**
     * Assign text an id.
     * @param id value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T id(String id) {
        setId(id);
        return (T) this;
    }

    /**
     * Set fillColor property.
     * @param fillColor value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T fillColor(int fillColor) {
        setFillColor(fillColor);
        return (T) this;
    }

    /**
     * Set fillColor property in RGB format.
     * @param fillColor in RGB
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T fillColorRGB(int fillColor) {
        setFillColorRGB(fillColor);
        return (T) this;
    }

    /**
     * Set fillOpacity property.
     * @param fillOpacity value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T fillOpacity(int fillOpacity) {
        setFillOpacity(fillOpacity);
        return (T) this;
    }

    /**
     * Set strokeColor property.
     * @param strokeColor value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T strokeColor(int strokeColor) {
        setStrokeColor(strokeColor);
        return (T) this;
    }

    /**
     * Set strokeColor property in RGB format.
     * @param strokeColor in RGB
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T strokeColorRGB(int strokeColor) {
        setStrokeColorRGB(strokeColor);
        return (T) this;
    }

    /**
     * Set strokeOpacity property.
     * @param strokeOpacity value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T strokeOpacity(int strokeOpacity) {
        setStrokeOpacity(strokeOpacity);
        return (T) this;
    }

    /**
     * Set transform property.
     * @param transform value
     */
    @Override
    public void setTransform(Matrix transform) {
        transformNatureImpl.setTransform(transform);
    }

    /**
     * Get transform property.
     * @return transform
     */
    @Override
    public Matrix getTransform() {
        return transformNatureImpl.getTransform();
    }

    /**
     * Set transform property.
     * @param transform value
     * @return this
     */
    @SuppressWarnings("unchecked")
    public T transform(Matrix transform) {
        setTransform(transform);
        return (T) this;
    }

    public float getFontSize() {
        return fontSize;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public FontWeight getFontWeight() {
        return fontWeight;
    }

    public TextDecoration getTextDecoration() {
        return textDecoration;
    }

    /**
     * Get all text nodes recursively under this node.
     * @return ArrayList of child text nodes found
     */
    public ArrayList<BaseText> getTextNodesRecursively() {
        return findChildrenRecursivlyT(TYPE_TEXTNODE);
    }

    @Override
    protected ArrayList<Class<? extends BaseNode>> getSupportedChildNodes() {
        // Returns the shared static list, not a copy.
        return supportedChildren;
    }

}
