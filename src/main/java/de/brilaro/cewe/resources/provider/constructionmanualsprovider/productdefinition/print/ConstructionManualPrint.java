/*
 * Maps a "manual" XML element to a print construction manual, using the reflection serializer
 * annotations: version, article id, width and height are attributes, and density is a nested
 * element. The full constructor builds an instance in code, and the empty one leaves every field
 * at 0 or null. Width and height are stored as plain integers. They are only turned into lengths
 * when read, in tenths of a millimetre.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.print;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Density;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "manual")
public class ConstructionManualPrint {

    @Attribute
    private int version;

    @Attribute
    private int articleId;

    @Attribute
    private int width;

    @Attribute
    private int height;

    @Element
    private Density density;

    public ConstructionManualPrint(int version, int articleId, int width, int height, Density density) {
        this.version = version;
        this.articleId = articleId;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public ConstructionManualPrint() {
    }

    public int getVersion() {
        return version;
    }

    public int getArticleId() {
        return articleId;
    }

    /**
     * The stored integer counts tenths of a millimetre, so a width attribute of 2100 comes back as
     * a length of 210 mm. A new Scalar is built on every call.
     */
    public Scalar<Scalar.UnitLength> getWidth() {
        return Scalar.UnitLength.length(width, Scalar.UnitLength.TenthsOfAMillimeter);
    }

    public Scalar<Scalar.UnitLength> getHeight() {
        return Scalar.UnitLength.length(height, Scalar.UnitLength.TenthsOfAMillimeter);
    }

    public Density getDensity() {
        return density;
    }
}
