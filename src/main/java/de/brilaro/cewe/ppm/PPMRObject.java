/*
 * Base class for the render adapters: it holds one Area and answers the shared RObject queries
 * directly from it. These cover position, size, rotation, z order and the auto-rotation marker,
 * and each query reads the Area anew with no caching.
 */
package de.brilaro.cewe.ppm;

import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.wdyppm.v1.Area;

public abstract class PPMRObject implements RObject {

	private final Area area;

	protected PPMRObject(Area area) {
		this.area = area;
	}

	@Override
	public float getLeft() {
		return area.getLeft();
	}

	@Override
	public float getTop() {
		return area.getTop();
	}

	@Override
	public float getWidth() {
		return area.getWidth();
	}

	@Override
	public float getHeight() {
		return area.getHeight();
	}

	@Override
	public float getRotation() {
		return area.getRotation();
	}

	@Override
	public int getZ() {
		return area.getZ();
	}

	public Area getArea() {
		return area;
	}

	@Override
	public boolean isFixedAutoRotation() {
		return area.getMarkerHelper().isFixedAutoRotation();
	}
}
