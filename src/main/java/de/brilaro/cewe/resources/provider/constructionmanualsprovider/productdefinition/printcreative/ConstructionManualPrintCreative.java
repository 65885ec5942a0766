/*
 * Maps a "definition" XML element: articleId and version attributes, plus nested editor and
 * production elements. Getters return them as read, without conversion. The editor leads to snap
 * ratios, and the production leads to page geometry and print density.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "definition")
public class ConstructionManualPrintCreative {

    @Attribute
    private int articleId;

    @Element
    private Editor editor;

    @Element
    private Production production;

    @Attribute
    private int version;

    public int getVersion() {
        return version;
    }

    public int getArticleId() {
        return articleId;
    }

    public Production getProduction() {
        return production;
    }

    public Editor getEditor() {
        return editor;
    }
}
