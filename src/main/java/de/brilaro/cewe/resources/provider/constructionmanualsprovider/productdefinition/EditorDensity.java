/*
 * Reads the same "density" element shape as Density but keeps yellowAbove and greenAbove as raw
 * strings. ConstructionManualJustDensity parses them with parseDensity, so each string carries its
 * own unit.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "density")
@Deprecated
public class EditorDensity {
	// this is different from the other density
	@Attribute
	private float production;

	@Attribute
	private String yellowAbove;

	@Attribute
	private String greenAbove;

	public EditorDensity(float production, String yellowAbove, String greenAbove) {
		this.production = production;
		this.yellowAbove = yellowAbove;
		this.greenAbove = greenAbove;
	}

	/**
	 * Leaves both strings null and production at 0.
	 */
	public EditorDensity() {
	}

	public float getProduction() {
		return production;
	}

	public String getYellowAbove() {
		return yellowAbove;
	}

	public String getGreenAbove() {
		return greenAbove;
	}

	void setProduction(float production) {
		this.production = production;
	}

	void setYellowAbove(String yellowAbove) {
		this.yellowAbove = yellowAbove;
	}

	void setGreenAbove(String greenAbove) {
		this.greenAbove = greenAbove;
	}
}
