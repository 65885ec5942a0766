/*
 * An HTML object with a refinement flag, a background color and a fillable inner matrix.
 */
package de.brilaro.cewe.render.model;

public interface RHTML extends RObject {
	
	boolean isRefinementEnabled();
	int getBackgroundColor();
	void getInnerMatrix(float[] matrix);
	
}
