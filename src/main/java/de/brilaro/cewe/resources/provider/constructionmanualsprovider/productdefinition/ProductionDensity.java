/*
 * Exposes production, yellow-above and green densities, each as a graphics Density that carries
 * its own unit.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

public interface ProductionDensity {
	de.brilaro.core.graphics.Density getGreenDensity();

	de.brilaro.core.graphics.Density getProductionDensity();

	de.brilaro.core.graphics.Density getYellowAboveDensity();
}
