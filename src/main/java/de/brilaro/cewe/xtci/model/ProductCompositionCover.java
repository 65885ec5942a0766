/*
 * Holds a product's cover dimensions as five Float attributes: width, height, left/right bleed,
 * top/bottom bleed and bind width. It does no arithmetic or validation. The unit is not recorded
 * here; ProductComposition carries a units attribute beside its cover.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;

@Element
public class ProductCompositionCover
{

    /**
     * These are Float wrappers rather than float, so an absent value stays null instead of 0.
     * Callers must check for null before unboxing.
     */
    @Attribute(name = "width")
    private Float width;

    @Attribute(name = "height")
    private Float height;

    /**
     * The field name is camel case, while the annotation carries the underscore name
     * bleed_left_right that is mapped.
     */
    @Attribute(name = "bleed_left_right")
    private Float bleedLeftRight;

    @Attribute(name = "bleed_top_bottom")
    private Float bleedTopBottom;

    @Attribute(name = "bind_width")
    private Float bindWidth;

    public Float getWidth()
    {
        return width;
    }

    public void setWidth(Float width)
    {
        this.width = width;
    }

    public Float getHeight()
    {
        return height;
    }

    public void setHeight(Float height)
    {
        this.height = height;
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

    public Float getBindWidth()
    {
        return bindWidth;
    }

    public void setBindWidth(Float bindWidth)
    {
        this.bindWidth = bindWidth;
    }
}
