/*
 * Maps the "production" element: a nested page element and a printDensity text attribute.
 * getPrintDensity parses that attribute into de.brilaro.core.graphics.Density on each call. This
 * is a different Density type from the one ConstructionManualPrint holds.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative;

import de.brilaro.core.graphics.Density;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "production")
public class Production {

    @Element
    private Page page;

    @Attribute
    private String printDensity;

    public Density getPrintDensity() {
        return Density.parseDensity(printDensity);
    }

    public Page getPage()
    {
        return page;
    }
}
