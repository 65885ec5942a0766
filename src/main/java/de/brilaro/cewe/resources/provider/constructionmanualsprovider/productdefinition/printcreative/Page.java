/*
 * Maps the "page" element of a production definition. Height, minimum and maximum width, and
 * horizontal and vertical bleed and safe margins are all kept as attribute text. Each getter
 * passes its string to Scalar.UnitLength.parseLength on every call and caches nothing, so the unit
 * comes from the attribute text itself. How a missing or malformed value behaves is decided by
 * parseLength, and only at the moment that getter is called.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative;

import com.brilaro.wdg.Scalar;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "page")
public class Page {

    /**
     * Raw text with its unit, unlike the bare integer sizes of ConstructionManualPrint, which are
     * always read as tenths of a millimetre.
     */
    @Attribute
    private String bleedMarginHorizontal;

    @Attribute
    private String bleedMarginVertical;

    @Attribute
    private String height;

    @Attribute
    private String maxWidth;

    @Attribute
    private String minWidth;

    @Attribute
    private String safeMarginHorizontal;

    @Attribute
    private String safeMarginVertical;

    /**
     * Parsed again on each call, so a caller that needs the value repeatedly can keep the returned
     * Scalar.
     */
    public Scalar<Scalar.UnitLength> getMaxWidth()
    {
        return Scalar.UnitLength.parseLength(maxWidth);
    }

    public Scalar<Scalar.UnitLength> getMinWidth()
    {
        return Scalar.UnitLength.parseLength(minWidth);
    }

    public Scalar<Scalar.UnitLength> getHeight()
    {
        return Scalar.UnitLength.parseLength(height);
    }

    public Scalar<Scalar.UnitLength> getBleedMarginHorizontal()
    {
        return Scalar.UnitLength.parseLength(bleedMarginHorizontal);
    }

    public Scalar<Scalar.UnitLength> getBleedMarginVertical()
    {
        return Scalar.UnitLength.parseLength(bleedMarginVertical);
    }

    public Scalar<Scalar.UnitLength> getSafeMarginHorizontal()
    {
        return Scalar.UnitLength.parseLength(safeMarginHorizontal);
    }

    public Scalar<Scalar.UnitLength> getSafeMarginVertical()
    {
        return Scalar.UnitLength.parseLength(safeMarginVertical);
    }
}
