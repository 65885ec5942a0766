/*
 * Wraps an image area for the renderer in one of two modes. In the first, it is backed by an
 * AreaImage whose image, matrix, effects, decoration and border are forwarded. In the second, it
 * is a custom replacement built on a bare Area, where a supplied file Id and nine-element matrix
 * take precedence and mAreaImage is null. Geometry and the id always come from the Area held by
 * PPMRObject.
 */
package de.brilaro.cewe.ppm;

import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.render.model.RType;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

import java.util.List;

import std.datasource.abstractions.dao.Id;

public class PPMRImage extends PPMRObject implements RImage {

	/**
	 * Null for custom replacements; each method that reads it first checks customURI or
	 * customMatrix, or tests it for null.
	 */
	private final AreaImage mAreaImage;

	/**
	 * Path and matrix for custom image replacement
	 */
	private Id customURI;
	private float[] customMatrix;

	/**
	 * creates a custom PPMRImage for image replacement
	 *
	 * @param abstractArea the area where the image should be shown
	 * @param customURI    path to the actual image
	 * @param inner        matrix for the image
	 */
	public PPMRImage(Area abstractArea, Id customURI, float[] inner) {
		this(abstractArea);
		this.customURI = customURI;
		this.customMatrix = inner;
	}

	public PPMRImage(AreaImage image) {
		super(image.getArea());
		this.mAreaImage = image;
	}

	public PPMRImage(Area abstractArea) {
		super(abstractArea);
		this.mAreaImage = null;
	}


	public static PPMRImage createFromImage(AreaImage image) {
		return new PPMRImage(image);
	}


	/**
	 * Produces the same state as the three-argument constructor.
	 */
	public static PPMRImage createCustom(Area a, Id imagePath, float[] inner) {
		PPMRImage ppmrImage = new PPMRImage(a);
		ppmrImage.customMatrix = inner;
		ppmrImage.customURI = imagePath;
		return ppmrImage;
	}

	@Override
	public void getInnerImageMatrix(float[] matrix) {
		// Copies exactly nine floats, so both the custom matrix and the target array need at least
		// nine elements; otherwise the AreaImage fills the target.
		if (customMatrix != null) {
			System.arraycopy(customMatrix, 0, matrix, 0, 9);
		} else {
			mAreaImage.getImageMatrix(matrix);
		}
	}

	@Override
	public Id getFile() {
		if (customURI != null) {
			return customURI;
		}
		return mAreaImage.getImage();
	}

	@Override
	public AreaDecoration getDecoration() {
		return mAreaImage != null ?
				mAreaImage.getArea().getAbstraction(AreaDecoration.class)
				: null;
	}

	@Override
	public List<FilterSettings> getEffects() {
		// Custom replacements carry no effects, so the renderer gets null rather than the area's
		// filters.
		if (customURI != null) {
			return null;
		}
		if (mAreaImage.getImageEffects() != null) {
			return mAreaImage.getImageEffects();
		}
		return null;
	}

	@Override
	public RType getType() {
		return RType.Image;
	}

	@Override
	public String getId() {
		return getArea().getId();
	}


	@Override
	public boolean isEmpty() {
		//TODO hier noch Maske
		if (mAreaImage == null) {
			// A custom replacement is never reported empty, so it is always drawn.
			return false;
		}
		return mAreaImage.isEmpty();
	}

	@Override
	public BorderSettings getBorderSettings() {
		if (mAreaImage != null && mAreaImage.getArea() != null &&
				mAreaImage.getArea().hasAbstraction(AreaBorder.class)) {
			return mAreaImage.getArea().getAbstraction(AreaBorder.class)
					.getBorderSettings();
		}

		return null;
	}

	/**
	 * The border counts as fixed unless the area sits in the USER_3 subgroup and has an
	 * AreaBorder; only then do the area's markers decide. Example: a USER_3 area without an
	 * AreaBorder returns true at the second check.
	 */
	@Override
	public boolean isFixedBorder(){
		if (getArea().getParentSubGroup().getId() != SubGroupId.USER_3) {
			return true;
		}

		if(!getArea().hasAbstraction(AreaBorder.class)) {
			return true;
		}

		return getArea().getMarkerHelper().isFixedBorder();
	}
}
