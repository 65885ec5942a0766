/*
 * A drawing object: its source file id and a fillable 3x3 placement matrix.
 */
package de.brilaro.cewe.render.model;

import std.datasource.abstractions.dao.Id;

public interface RDrawing extends RObject {
	Id getFile();
	void getDrawingMatrix(float[] matrix);
	
}
