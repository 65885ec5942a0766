/*
 * Describes the page geometry of a case production: the finished size, bleed and safe margins on
 * both axes, and whether printing runs all around. Lengths are kept as the text read from XML and
 * are parsed by Scalar.UnitLength.parseLength on every getter call, so nothing parsed is cached
 * between calls and each call repeats the parse.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.cases;

import com.brilaro.wdg.Scalar;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "page")
public class Page {

    // size of finished printed page (with border)
    @Attribute
    private String width;

    /**
     * Height of the same finished page, stored as text just like width.
     */
    @Attribute
    private String height;


    // bleed margin of final product, where no info should stand
    @Attribute
    private String bleedMarginHorizontal;

    @Attribute
    private String bleedMarginVertical;

    // margin to display infos
    @Attribute
    private String safeMarginHorizontal;

    @Attribute
    private String safeMarginVertical;

    @Attribute
    private boolean allAroundPrint;

    public Scalar<Scalar.UnitLength> getWidth() {
        return Scalar.UnitLength.parseLength(width);
    }

    public Scalar<Scalar.UnitLength> getHeight() {
        return Scalar.UnitLength.parseLength(height);
    }

    public Scalar<Scalar.UnitLength> getBleedMarginHorizontal() {
        return Scalar.UnitLength.parseLength(bleedMarginHorizontal);
    }

    public Scalar<Scalar.UnitLength> getBleedMarginVertical() {
        return Scalar.UnitLength.parseLength(bleedMarginVertical);
    }

    public Scalar<Scalar.UnitLength> getSafeMarginHorizontal() {
        return Scalar.UnitLength.parseLength(safeMarginHorizontal);
    }

    public Scalar<Scalar.UnitLength> getSafeMarginVertical() {
        return Scalar.UnitLength.parseLength(safeMarginVertical);
    }

    public boolean isAllAroundPrint() {
        return allAroundPrint;
    }
}
