/*
 * Describes page geometry and binding as XML-mapped attributes: size, maximum width, bleed, extra
 * width, height and bleed, frame size width, visible image area and a variable-length flag.
 * Binding and start page are stored as raw strings and turned into the nested enums only when
 * read. A value that matches no constant is therefore kept and can still be read through the raw
 * accessors. The typed setters write the enum's text into the same field, so each pair of
 * accessors shares one piece of state.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;

@Element
public class ProductCompositionPage
{
    /**
     * Package-private enum that pairs each binding constant with the text it is stored as.
     * fromString is the reverse lookup that getBinding uses.
     */
    enum Binding
    {
        GLUED("glued"),
        LAY_FLAT("lay_flat"),
        STAPLED("stapled");

        private String value;

        Binding(String value)
        {
            this.value = value;
        }

        /**
         * Scans all constants and compares their text ignoring case, so "Lay_Flat" returns
         * LAY_FLAT. A null input, or text such as "spiral" that matches no constant, returns null
         * rather than throwing.
         */
        static Binding fromString(String text)
        {
            if (text == null)
                return null;

            for (Binding b : Binding.values())
            {
                if (b.value.equalsIgnoreCase(text))
                {
                    return b;
                }
            }

            return null;
        }
    }

    /**
     * Follows the same pattern as Binding, for the side the first page falls on. "RIGHT" resolves
     * to RIGHT_PAGE through the case-insensitive match.
     */
    enum StartPage
    {
        LEFT_PAGE("left"),
        RIGHT_PAGE("right");

        private String value;

        StartPage(String value)
        {
            this.value = value;
        }

        static StartPage fromString(String text)
        {
            if (text == null)
                return null;

            for (StartPage b : StartPage.values())
            {
                if (b.value.equalsIgnoreCase(text))
                {
                    return b;
                }
            }

            return null;
        }
    }

    @Attribute(name = "width")
    private Float width;

    @Attribute(name = "height")
    private Float height;

    @Attribute(name = "max_width")
    private Float maxWidth;

    @Attribute(name = "bleed_left_right")
    private Float bleedLeftRight;

    @Attribute(name = "bleed_top_bottom")
    private Float bleedTopBottom;

    @Attribute(name = "extra_width_left_right")
    private Float extraWidthLeftRight;

    @Attribute(name = "extra_height_top_bottom")
    private Float extraHeightTopBottom;

    @Attribute(name = "extra_bleed_left_right")
    private Float extraBleedLeftRight;

    @Attribute(name = "extra_bleed_top_bottom")
    private Float extraBleedTopBottom;

    @Attribute(name = "frame_size_width")
    private Float frameSizeWidth;

    /**
     * Kept as text, not as a Binding, so an unrecognised value is preserved instead of lost.
     */
    @Attribute(name = "binding")
    private String binding;

    @Attribute(name = "start_page")
    private String startPage;

    @Attribute(name = "visible_image_area_height")
    private Float visibleImageAreaHeight;

    @Attribute(name = "visible_image_area_width")
    private Float visibleImageAreaWidth;

    /**
     * A Boolean wrapper with three states: true, false, or null when the value was never set.
     */
    @Attribute(name = "variable_length_allowed")
    private Boolean variableLengthAllowed;

    public Float getWidth()
    {
        return width;
    }

    public void setWidth(Float width)
    {
        this.width = width;
    }

    public Float getMaxWidth()
    {
        return maxWidth;
    }

    public void setMaxWidth(Float maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    public Float getFrameSizeWidth()
    {
        return frameSizeWidth;
    }

    public void setFrameSizeWidth(Float frameSizeWidth)
    {
        this.frameSizeWidth = frameSizeWidth;
    }

    public Float getHeight()
    {
        return height;
    }

    public void setHeight(Float height)
    {
        this.height = height;
    }

    /**
     * Converts on each call. It returns null both when no binding is set and when the stored text
     * matches no constant; getBindingRaw tells those two cases apart.
     */
    public Binding getBinding()
    {
        return Binding.fromString(binding);
    }

    /**
     * Stores the constant's text, so LAY_FLAT becomes "lay_flat". A null argument throws
     * NullPointerException, so clear the field with setBindingRaw(null) instead.
     */
    public void setBinding(Binding binding)
    {
        this.binding = binding.value;
    }

    public String getBindingRaw()
    {
        return binding;
    }

    public void setBindingRaw(String binding)
    {
        this.binding = binding;
    }

    public Float getBleedLeftRight()
    {
        return bleedLeftRight;
    }

    public void setBleedLeftRight(Float bleedLeftRight)
    {
        this.bleedLeftRight = bleedLeftRight;
    }

    public Float getBleedTopBottom()
    {
        return bleedTopBottom;
    }

    public void setBleedTopBottom(Float bleedTopBottom)
    {
        this.bleedTopBottom = bleedTopBottom;
    }

    /**
     * Works like getBinding: null for an unset field, and null for text such as "middle" that is
     * neither left nor right in any case.
     */
    public StartPage getStartPage()
    {
        return StartPage.fromString(startPage);
    }

    /**
     * Writes "left" or "right". A null argument throws NullPointerException because the constant's
     * value is read.
     */
    public void setStartPage(StartPage startPage)
    {
        this.startPage = startPage.value;
    }

    public String getStartPageRaw()
    {
        return startPage;
    }

    public void setStartPageRaw(String startPage)
    {
        this.startPage = startPage;
    }

    public Float getExtraWidthLeftRight()
    {
        return extraWidthLeftRight;
    }

    public void setExtraWidthLeftRight(Float extraWidthLeftRight)
    {
        this.extraWidthLeftRight = extraWidthLeftRight;
    }

    public Float getExtraHeightTopBottom()
    {
        return extraHeightTopBottom;
    }

    public void setExtraHeightTopBottom(Float extraHeightTopBottom)
    {
        this.extraHeightTopBottom = extraHeightTopBottom;
    }

    public Float getExtraBleedLeftRight()
    {
        return extraBleedLeftRight;
    }

    public void setExtraBleedLeftRight(Float extraBleedLeftRight)
    {
        this.extraBleedLeftRight = extraBleedLeftRight;
    }

    public Float getExtraBleedTopBottom()
    {
        return extraBleedTopBottom;
    }

    public void setExtraBleedTopBottom(Float extraBleedTopBottom)
    {
        this.extraBleedTopBottom = extraBleedTopBottom;
    }

    public Float getVisibleImageAreaWidth()
    {
        return visibleImageAreaWidth;
    }

    public void setVisibleImageAreaWidth(Float visibleImageAreaWidth)
    {
        this.visibleImageAreaWidth = visibleImageAreaWidth;
    }

    public Float getVisibleImageAreaHeight()
    {
        return visibleImageAreaHeight;
    }

    public void setVisibleImageAreaHeight(Float visibleImageAreaHeight)
    {
        this.visibleImageAreaHeight = visibleImageAreaHeight;
    }

    public Boolean getVariableLengthAllowed()
    {
        return variableLengthAllowed;
    }

    public void setVariableLengthAllowed(Boolean variableLengthAllowed)
    {
        this.variableLengthAllowed = variableLengthAllowed;
    }
}
