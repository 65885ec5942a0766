/*
 * Groups a product's layout into one XML-mapped object: a units attribute plus barcode, cover,
 * page and spine child elements, each held by its own model class. The class only stores and
 * returns these references, and any part left unset reads back as null.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;

@Element
public class ProductComposition
{

    /**
     * The only attribute here. It has no explicit name and is kept as a plain string, with no
     * check against allowed values.
     */
    @Attribute
    private String units;

    /**
     * Each child element is a separate object. The getters return the stored reference itself, so
     * changes made through it show up in this composition.
     */
    @Element(name = "barcode")
    private ProductCompositionBarcode barcode;

    @Element(name = "cover")
    private ProductCompositionCover cover;

    @Element(name = "page")
    private ProductCompositionPage page;

    @Element(name = "spine")
    private ProductCompositionSpine spine;

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String units)
    {
        this.units = units;
    }

    public ProductCompositionBarcode getBarcode()
    {
        return barcode;
    }

    public void setBarcode(ProductCompositionBarcode barcode)
    {
        this.barcode = barcode;
    }

    public ProductCompositionCover getCover()
    {
        return cover;
    }

    public void setCover(ProductCompositionCover cover)
    {
        this.cover = cover;
    }

    public ProductCompositionPage getPage()
    {
        return page;
    }

    public void setPage(ProductCompositionPage page)
    {
        this.page = page;
    }

    public ProductCompositionSpine getSpine()
    {
        return spine;
    }

    public void setSpine(ProductCompositionSpine spine)
    {
        this.spine = spine;
    }
}
