/*
 * Maps a defaults element: a list of ProductDefault entries read from its default child elements,
 * plus a layoutvariant attribute, exposed through plain getters and setters.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "defaults")
public class ProductDefaults {
    @ElementList(entry = "default")
    private List<ProductDefault> defaults;
    @Attribute
    private String layoutvariant;
	public List<ProductDefault> getDefaults() {
		return defaults;
	}
	public void setDefaults(List<ProductDefault> defaults) {
		this.defaults = defaults;
	}
	public String getLayoutvariant() {
		return layoutvariant;
	}
	public void setLayoutvariant(String layoutvariant) {
		this.layoutvariant = layoutvariant;
	}

}
