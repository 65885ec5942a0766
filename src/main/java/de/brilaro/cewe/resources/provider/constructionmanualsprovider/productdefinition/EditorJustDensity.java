/*
 * Binds an "editor" element whose only mapped child is its density.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "editor")
public class EditorJustDensity {
	/**
	 * Marked required for the XML mapping, yet callers still null-check getDensity().
	 */
	@Element(name = "density", required = true)
	private EditorDensity density;

	public EditorDensity getDensity() {
		return this.density;
	}
}
