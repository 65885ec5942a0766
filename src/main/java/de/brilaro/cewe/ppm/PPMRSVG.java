/*
 * Adapts an SVG area to the renderer as RSVG: the file, emptiness and inner matrix come from the
 * wrapped AreaSVG, and the geometry and id from its Area.
 */
package de.brilaro.cewe.ppm;

import de.brilaro.cewe.render.model.RSVG;
import de.brilaro.cewe.render.model.RType;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;

import std.datasource.abstractions.dao.Id;

public class PPMRSVG extends PPMRObject implements RSVG {

	private final AreaSVG image;
	private final RType type;

	/**
	 * The type is stored as given; both factories pass RType.SVG, so only direct constructor calls
	 * can produce another type.
	 */
	public PPMRSVG(AreaSVG svg, RType type) {
		super(svg.getArea());
		this.image = svg;
		this.type = type;
	}

	public static PPMRSVG createFromSVG(AreaSVG svg) {
		return new PPMRSVG(svg, RType.SVG);
	}

	/**
	 * Accepts a calendarium area as an AreaSVG and renders it with the plain SVG type.
	 */
	public static PPMRSVG createFromSVGCalendarium(AreaSVGCalendarium svg) {
		return new PPMRSVG(svg, RType.SVG);
	}

	@Override
	public Id getFile() {
		return image.getSVG();
	}

	@Override
	public RType getType() {
		return type;
	}

	@Override
	public String getId() {
		return getArea().getId();
	}

	@Override
	public boolean isEmpty() {
		return image.isEmpty();
	}

	@Override
	public void getInnerMatrix(float[] matrix) {
		image.getInnerMatrix(matrix);
	}
}
