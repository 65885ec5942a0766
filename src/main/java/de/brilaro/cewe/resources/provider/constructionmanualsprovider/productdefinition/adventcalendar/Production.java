/*
 * Holds a production element's print density as text, parsed into a density Scalar on each call,
 * together with its nested page geometry.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.adventcalendar;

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

	/**
	 * Unlike the sibling Production, this returns a Scalar rather than a graphics Density.
	 */
	public Scalar<Scalar.UnitDensity> getPrintDensity() {
		return Scalar.UnitDensity.parseDensity(printDensity);
	}

	public Page getPage() {
		return page;
	}
}
