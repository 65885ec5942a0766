/*
 * A group's bleed, cut and safe rectangles, its data source pool and its child objects.
 */
package de.brilaro.cewe.render.model;

import com.brilaro.wdg.RectF;

import java.util.List;

import std.datasource.DataSourcePool;

public interface RGroup {
	RectF getBleedArea();
	RectF getCutArea();
	RectF getSafeArea();
	DataSourcePool getVFSPool();
	List<RObject> getObjects();
}
