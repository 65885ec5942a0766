/*
 * Holds one separator position read from the "at" attribute of a "sep" element. getValue returns
 * it as a length by parsing the text with Scalar.UnitLength.parseLength on each call.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.directpostcard;

import com.brilaro.wdg.Scalar;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "sep")
public class Separator implements Serializable{

    private static final long serialVersionUID = -615206251507642170L;

    @Attribute
    private String at;

    public Scalar<Scalar.UnitLength> getValue() {
        return Scalar.UnitLength.parseLength(at);
    }
}
