/*
 * Holds two counts read as XML attributes of "defaultPhotoCount", one for the front and one for
 * the back of a direct postcard. The class only stores them and returns them.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.directpostcard;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "defaultPhotoCount")
public class DefaultPhotoCount implements Serializable {

    @Attribute
    private int front;

    @Attribute
    private int back;

    public int getFront() {
        return front;
    }

    public int getBack() {
        return back;
    }
}
