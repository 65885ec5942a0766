package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "default_layouts")
public class DefaultLayouts {
	/**
	 * List entries are read from "defaults" elements. This stays null if the XML has none, and
	 * getMatchingProductDefaults then throws.
	 */
	@ElementList(entry = "defaults") private List<ProductDefaults> defaultLayouts;

	public List<ProductDefaults> getDefaultLayouts() {
		return defaultLayouts;
	}

	public void setDefaultLayouts(List<ProductDefaults> defaultLayouts) {
		this.defaultLayouts = defaultLayouts;
	}

	/**
	 * Returns the first default layout whose layoutvariant matches (ignoring case) one of the given values,
	 * trying the values in list order, or null if none matches.
	 */
	public ProductDefaults getMatchingProductDefaults(List<InnerElementString> sizesDescending) {
		// The outer loop runs over the requested values, so the earlier values in that list win
		// over the order of the layouts.
		for (int i = 0; i < sizesDescending.size(); i++) {
			String string = sizesDescending.get(i).getValue();
			for (int j = 0; j < defaultLayouts.size(); j++) {
				if (string.equalsIgnoreCase(defaultLayouts.get(j).getLayoutvariant())) {
					return defaultLayouts.get(j);
				}
			}
		}
		return null;
	}
}
