/*
 * Keeps the printDensity attribute as text and parses it into a graphics Density on every call, so
 * the unit comes from the string itself.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "root")
public class Production {

    @Attribute
    private String printDensity;

    public de.brilaro.core.graphics.Density getPrintDensity() {
        return de.brilaro.core.graphics.Density.parseDensity(printDensity);
    }
}
