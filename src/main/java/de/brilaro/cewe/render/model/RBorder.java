/*
 * Gives an element's border settings and whether its border is fixed.
 */
package de.brilaro.cewe.render.model;

import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

public interface RBorder {
	BorderSettings getBorderSettings();
	boolean isFixedBorder();
}
