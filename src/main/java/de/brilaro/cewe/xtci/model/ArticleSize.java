/*
 * Maps an article "size" element to integer width, height and dots per millimetre, plus two float
 * attributes, dpmm_yellow and dpmm_green. It offers getters and setters only and does no unit
 * conversion.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name="size")
public class ArticleSize implements Serializable {

	@Attribute
	private int width;
	
	@Attribute
	private int height;
	
	/**
	 * The XML name dots_per_mm differs from the field name, so renaming the field leaves the
	 * mapping intact.
	 */
	@Attribute(name="dots_per_mm")
	private int dotsPermm;
	
	/**
	 * Floats, unlike dots_per_mm, so fractional values are kept.
	 */
	@Attribute(name="dpmm_yellow")
	private float dpmmYellow;
	
	@Attribute(name="dpmm_green")
	private float dpmmGreen;
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDotsPermm() {
		return dotsPermm;
	}

	public void setDotsPermm(int dotsPermm) {
		this.dotsPermm = dotsPermm;
	}

	public float getDpmmYellow() {
		return dpmmYellow;
	}

	public void setDpmmYellow(float dpmmYellow) {
		this.dpmmYellow = dpmmYellow;
	}

	public float getDpmmGreen() {
		return dpmmGreen;
	}

	public void setDpmmGreen(float dpmmGreen) {
		this.dpmmGreen = dpmmGreen;
	}
	
}
