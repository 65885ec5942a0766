/*
 * Holds a case product definition read from XML under the root "definition": an article id, a
 * Production element carrying print density and page geometry, and a Density element.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.cases;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Density;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "definition")
public class ConstructionManualCase {

    @Attribute
    private int articleId;

    @Element
    private Production production;

    @Element
    private Density density;

    public int getArticleId() {
        return articleId;
    }

    public Production getProduction() {
        return production;
    }

    public Density getDensity() {
        return density;
    }
}
