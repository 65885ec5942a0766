/*
 * Maps the "editor" element, which holds only its nested snap ratios element. getRatios returns
 * that element unchanged.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "editor")
public class Editor {

    @Element
    private SnapRatios snapratios;

    public SnapRatios getRatios() {
        return snapratios;
    }
}
