/*
 * Adapts a stored drawing area to the renderer's RDrawing view. Geometry comes from the Area
 * passed to PPMRObject, while the file, id, emptiness and drawing matrix are read from the
 * AreaDrawing.
 */
package de.brilaro.cewe.ppm;

import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RType;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;

import std.datasource.abstractions.dao.Id;

/**
 * used for some {@link AreaDrawing}s.
 */
public class PPMRDrawing extends PPMRObject implements RDrawing {

	private final AreaDrawing mDrawing;

	public PPMRDrawing(Area r, AreaDrawing ad) {
		super(r);
		this.mDrawing = ad;
	}

	/**
	 * Uses the drawing's own area, so the geometry and the id returned by getId refer to the same
	 * Area.
	 */
	public static PPMRDrawing createFromDrawing(AreaDrawing image) {
		return new PPMRDrawing(image.getArea(), image);
	}

	@Override
	public Id getFile() {
		return mDrawing.getDrawing();
	}

	@Override
	public RType getType() {
		return RType.DRAWING;
	}

	@Override
	public String getId() {
		return mDrawing.getArea().getId();
	}

	@Override
	public boolean isEmpty() {
		return mDrawing.isEmpty();
	}

	@Override
	public void getDrawingMatrix(float[] matrix) {
		mDrawing.getDrawingMatrix(matrix);
	}
}
