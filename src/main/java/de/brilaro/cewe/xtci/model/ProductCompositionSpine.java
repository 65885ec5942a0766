/*
 * Holds a product's spine measurements as four Float attributes: base width, block width, packages
 * per block and additional width. Nothing here combines them into a spine width. The class only
 * stores and returns the values, and unset ones read as null.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;

@Element
public class ProductCompositionSpine
{

    @Attribute(name = "base_width")
    private Float baseWidth;

    @Attribute(name = "block_width")
    private Float blockWidth;

    /**
     * Typed Float like the widths, so a fractional count is stored as given.
     */
    @Attribute(name = "packages_per_block")
    private Float packagesPerBlock;

    @Attribute(name = "additional_width")
    private Float additionalWidth;

    public Float getBaseWidth()
    {
        return baseWidth;
    }

    public void setBaseWidth(Float baseWidth)
    {
        this.baseWidth = baseWidth;
    }

    public Float getBlockWidth()
    {
        return blockWidth;
    }

    public void setBlockWidth(Float blockWidth)
    {
        this.blockWidth = blockWidth;
    }

    public Float getPackagesPerBlock()
    {
        return packagesPerBlock;
    }

    public void setPackagesPerBlock(Float packagesPerBlock)
    {
        this.packagesPerBlock = packagesPerBlock;
    }

    public Float getAdditionalWidth()
    {
        return additionalWidth;
    }

    public void setAdditionalWidth(Float additionalWidth)
    {
        this.additionalWidth = additionalWidth;
    }
}
