/*
 * An image object: file id, decoration, filter effects, border, and an inner matrix that
 * RE_ImageProduction reads into nine floats.
 */
package de.brilaro.cewe.render.model;

import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.cewe.wdyppm.v1.AreaDecoration;

import java.util.List;

import std.datasource.abstractions.dao.Id;

public interface RImage extends RObject, RBorder {
	public AreaDecoration getDecoration();
	public List<FilterSettings> getEffects();
	Id getFile();
	
	void getInnerImageMatrix(float[] matrix);
}
