/*
 * Holds the production, yellow-above and green-above densities of a "density" element as float
 * attributes, which ConstructionManualJustDensity reads as dots per tenth of a millimetre. Its
 * setters are package-private, so code outside the package sets values through the constructor or
 * updateWith.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "density")
@Deprecated
public class Density {
    @Attribute
    private float production;

    @Attribute
    private float yellowAbove;

    @Attribute
    private float greenAbove;

    public Density(float production, float yellowAbove, float greenAbove) {
        this.production = production;
        this.yellowAbove = yellowAbove;
        this.greenAbove = greenAbove;
    }

    public Density() {
    }

    public float getProduction() {
        return production;
    }

    public float getYellowAbove() {
        return yellowAbove;
    }

    public float getGreenAbove() {
        return greenAbove;
    }

    void setProduction(float production) {
        this.production = production;
    }

    void setYellowAbove(float yellowAbove) {
        this.yellowAbove = yellowAbove;
    }

    void setGreenAbove(float greenAbove) {
        this.greenAbove = greenAbove;
    }

    /**
     * Overwrites all three values from the article's print quality, converting each dpi figure
     * with dpiToTenthMm: 254 dpi becomes 254 / 2.54 / 10 / 10 = 1.0.
     */
    public void updateWith(ProductArticle productArticle) {
        this.setProduction(UtilProductionConversion.dpiToTenthMm(productArticle.getPrintQuality().getDpi()));
        this.setYellowAbove(UtilProductionConversion.dpiToTenthMm(productArticle.getPrintQuality().getDpiYellow()));
        this.setGreenAbove(UtilProductionConversion.dpiToTenthMm(productArticle.getPrintQuality().getDpiGreen()));
    }
}
