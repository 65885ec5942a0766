/*
 * An SVG object: its source file id and a fillable inner matrix.
 */
package de.brilaro.cewe.render.model;

import std.datasource.abstractions.dao.Id;

public interface RSVG extends RObject {
	Id getFile();
	void getInnerMatrix(float[] matrix);
}
