/*
 * Maps a "manual" element with optional density, editor and production children and answers the
 * three densities of ProductionDensity from whichever child is present. Every getter prefers the
 * density child and tags its float as dots per tenth of a millimetre. Yellow and green then fall
 * back to the editor's density strings and finally to a fixed 90 dpi. The production density falls
 * back instead to the production child's printDensity.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "manual")
@Deprecated
// A wrapper class that just contains densities.
public class ConstructionManualJustDensity implements ProductionDensity {
	@Element
	private Density density;
	@Element(name = "editor")
	private EditorJustDensity editorSettings;
	@Element
	private Production production;

	public Density getDensity() {
		return density;
	}

	public void setDensity(Density density) {
		this.density = density;
	}

	@Override
	public de.brilaro.core.graphics.Density getProductionDensity() {
		if (density != null) {
			return new de.brilaro.core.graphics.Density(density.getProduction(),
					de.brilaro.core.graphics.Density.UnitDensity.DotsPerTenthsOfAMillimeter);
		}

		return production.getPrintDensity();
	}

	@Override
	public de.brilaro.core.graphics.Density getYellowAboveDensity() {
		if (density != null) {
			return new de.brilaro.core.graphics.Density(density.getYellowAbove(),
					de.brilaro.core.graphics.Density.UnitDensity.DotsPerTenthsOfAMillimeter);
		}

		// Editor values are strings that carry their own unit, so they are parsed rather than
		// tagged with a fixed unit. Both the editor and its density must be non-null to take this
		// branch.
		if (editorSettings != null && editorSettings.getDensity() != null) {
			return de.brilaro.core.graphics.Density.parseDensity(this.editorSettings.getDensity().getYellowAbove());
		}

		// no density information available, fall back to 90 dpi
		return new de.brilaro.core.graphics.Density(90.0, de.brilaro.core.graphics.Density.UnitDensity.DotsPerInch);

	}

	@Override
	public de.brilaro.core.graphics.Density getGreenDensity() {
		if (density != null) {
			return new de.brilaro.core.graphics.Density(density.getGreenAbove(),
					de.brilaro.core.graphics.Density.UnitDensity.DotsPerTenthsOfAMillimeter);
		}

		if (editorSettings != null && editorSettings.getDensity() != null) {
			return de.brilaro.core.graphics.Density.parseDensity(this.editorSettings.getDensity().getGreenAbove());
		}

		// no density information available, fall back to 90 dpi
		return new de.brilaro.core.graphics.Density(90.0, de.brilaro.core.graphics.Density.UnitDensity.DotsPerInch);

	}
}
