/*
 * Holds one text block with its style (margins, font size and weight, color, underline/bold/italic
 * flags, font families, alignment), mapped by the reflection XML serializer to a "formatted_text"
 * element. The text may arrive either as CDATA content or as a "text" attribute. unmarshalComplete
 * merges the two after reading, so later code only uses the text field. equals and hashCode cover
 * the same thirteen style and content fields, while hash feeds the same values into a
 * HashCalculator one by one.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CDATA;
import de.brilaro.xml.serializer.reflection.CDATAList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.UnmarshalledObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Root(name = "formatted_text")
public class FormattedText implements Hashable, Serializable, UnmarshalledObject {
    @Attribute(name = "margin_top")
    private float marginTop;
    @Attribute(name = "margin_bottom")
    private float marginBottom;
    @Attribute(name = "margin_left")
    private float marginLeft;
    @Attribute(name = "margin_right")
    private float marginRight;
    @Attribute(name = "font_size")
    private float fontSize;
    @Attribute(name = "font_weight")
    private int fontWeight;
    @Attribute(name = "text_color")
    private int textColor;
    @Attribute(name = "is_underlined")
    private boolean isUnderlined;
    @Attribute(name = "is_bold")
    private boolean isBold;
    @Attribute(name = "is_italic")
    private boolean isItalic;
    @CDATAList(entry = "font_family")
    private List<String> fontFamilies;
    @Attribute(name = "alignment")
    private String alignment;
    /**
     * Filled from the element's CDATA content; takes priority over the "text" attribute.
     */
    @CDATA
    private String text;

    /**
     * Holds only the raw "text" attribute between unmarshalling and unmarshalComplete; it is never
     * copied, compared or hashed.
     */
    @Attribute(name = "text")
    private String textFromAttribute;

    @Override
    public void unmarshalComplete() {
        if (text == null) {
            text = textFromAttribute;
        }
        textFromAttribute = null;
    }

    /**
     * Builds a new instance field by field; other must not be null. The font family list is copied
     * into a new ArrayList so that list changes on the copy do not reach the source, while the
     * string elements themselves are shared.
     */
    static FormattedText createCopy(FormattedText other) {
        FormattedText formattedText = new FormattedText();
        formattedText.marginTop = other.marginTop;
        formattedText.marginBottom = other.marginBottom;
        formattedText.marginLeft = other.marginLeft;
        formattedText.marginRight = other.marginRight;
        formattedText.fontSize = other.fontSize;
        formattedText.fontWeight = other.fontWeight;
        formattedText.isUnderlined = other.isUnderlined;
        formattedText.isBold = other.isBold;
        formattedText.isItalic = other.isItalic;
        if (other.fontFamilies != null) {
            formattedText.fontFamilies = new ArrayList<>(other.fontFamilies);
        }
        formattedText.textColor = other.textColor;
        formattedText.alignment = other.alignment;
        formattedText.text = other.text;
        return formattedText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FormattedText that = (FormattedText) o;

        // Margins are compared with !=, under which 0.0f equals -0.0f and NaN never equals itself,
        // whereas fontSize uses Float.compare, which separates 0.0f from -0.0f and treats NaN as
        // equal to NaN.
        if (marginTop != that.marginTop) return false;
        if (marginBottom != that.marginBottom) return false;
        if (marginLeft != that.marginLeft) return false;
        if (marginRight != that.marginRight) return false;
        if (Float.compare(that.fontSize, fontSize) != 0) return false;
        if (fontWeight != that.fontWeight) return false;
        if (textColor != that.textColor) return false;
        if (isUnderlined != that.isUnderlined) return false;
        if (isBold != that.isBold) return false;
        if (isItalic != that.isItalic) return false;
        if (!Objects.equals(fontFamilies, that.fontFamilies)) return false;
        if (!Objects.equals(alignment, that.alignment)) return false;
        return Objects.equals(text, that.text);

    }

    @Override
    public int hashCode() {
        // A margin or font size equal to 0.0f contributes 0 instead of its float bits, which also
        // covers -0.0f because it compares equal to 0.0f.
        int result = (marginTop != 0.0f ? Float.floatToIntBits(marginTop) : 0);
        result = 31 * result + (marginBottom != 0.0f ? Float.floatToIntBits(marginBottom) : 0);
        result = 31 * result + (marginLeft != 0.0f ? Float.floatToIntBits(marginLeft) : 0);
        result = 31 * result + (marginRight != 0.0f ? Float.floatToIntBits(marginRight) : 0);
        result = 31 * result + (fontSize != 0.0f ? Float.floatToIntBits(fontSize) : 0);
        result = 31 * result + fontWeight;
        result = 31 * result + textColor;
        result = 31 * result + (isUnderlined ? 1 : 0);
        result = 31 * result + (isBold ? 1 : 0);
        result = 31 * result + (isItalic ? 1 : 0);
        result = 31 * result + (fontFamilies != null ? fontFamilies.hashCode() : 0);
        result = 31 * result + (alignment != null ? alignment.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public void hash(HashCalculator c) {
        // Each font family is fed in as a separate entry, so a null list and an empty list give
        // the calculator the same input.
        c.update(marginBottom);
        c.update(marginTop);
        c.update(marginLeft);
        c.update(marginRight);
        c.update(fontSize);
        c.update(fontWeight);
        c.update(isUnderlined);
        c.update(isBold);
        c.update(isItalic);

        if (fontFamilies != null) {
            for (String f : fontFamilies) {
                c.update(f);
            }
        }

        c.update(textColor);
        c.update(alignment);
        c.update(text);
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isUnderlined() {
        return isUnderlined;
    }

    public void setUnderlined(boolean underlined) {
        isUnderlined = underlined;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public List<String> getFontFamilies() {
        return fontFamilies;
    }

    public void setFontFamilies(List<String> fontFamilies) {
        this.fontFamilies = fontFamilies;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
