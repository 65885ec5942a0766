/*
 * Groups a case production's print density with the Page element that gives the printed page
 * geometry. The density is kept as text and parsed with Scalar.UnitDensity.parseDensity on each
 * getPrintDensity call.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.cases;

import com.brilaro.wdg.Scalar;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "production")
public class Production {

    @Attribute
    private String printDensity;

    @Element
    private Page page;

    public Scalar<Scalar.UnitDensity> getPrintDensity() {
        return Scalar.UnitDensity.parseDensity(printDensity);
    }

    public Page getPage() {
        return page;
    }
}
