/*
 * Holds one rectangular area of a page layout, read from XML attributes by the reflection
 * serializer through the Root and Attribute annotations; Layout unmarshals it for image, free
 * text, text and clipart area tags alike. Edges, centre, size, rotation, a sequence used for
 * stacking order, a shrink flag and a default text are stored as given. Width and height fall back
 * to values derived from the edges when they are not set.
 */
package de.brilaro.cewe.resources.layout;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "imagearea")
public class Area implements Serializable{

	
	@Attribute
	private String type;

	@Attribute
	private Integer bottom;

	@Attribute
	private Integer top;

	@Attribute
	private Integer left;

	@Attribute
	private Integer right;

	@Attribute
	private Integer centerX;

	@Attribute
	private Integer centerY;

	@Attribute
	private Integer width;

	@Attribute
	private Integer height;

	/**
	 * Primitive, so it reads as 0 when the attribute is absent; setRotation unboxes its argument
	 * and throws NullPointerException on null.
	 */
	@Attribute
	private int rotation;

	/**
	 * Stacking position; Layout fills it in document order when absent and sorts areas by it, so
	 * it must be non-null before sorting.
	 */
	@Attribute
	private Long sequence;

	@Attribute
	private Boolean shrinkToFit = false;

	@Attribute
	private String defaulttext = null;

	/**
	 * Not annotated, so the serializer leaves it alone, and equals and hashCode ignore it.
	 */
	private String id = null;

	public String getType() {
		return type;
	}

	public void setType(String textareatype) {
		this.type = textareatype;
	}

	public Integer getBottom() {
		return bottom;
	}

	public void setBottom(Integer bottom) {
		this.bottom = bottom;
	}

	public Integer getTop() {
		return top;
	}

	public void setTop(Integer top) {
		this.top = top;
	}

	public Integer getLeft() {
		return left;
	}

	public void setLeft(Integer left) {
		this.left = left;
	}

	public Integer getRight() {
		return right;
	}

	public void setRight(Integer right) {
		this.right = right;
	}

	public Integer getCenterX() {
		return centerX;
	}

	public void setCenterX(Integer centerX) {
		this.centerX = centerX;
	}

	public Integer getCenterY() {
		return centerY;
	}

	public void setCenterY(Integer centerY) {
		this.centerY = centerY;
	}

	public String getDefaultText() {
		return defaulttext;
	}

	/**
	 * Falls back to right minus left when no width is stored, e.g. left 10 and right 110 give 100;
	 * that fallback needs both edges set, otherwise unboxing throws NullPointerException.
	 */
	public Integer getWidth() {
		return width == null ? (right - left) : width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	/**
	 * Same fallback as getWidth using bottom minus top, e.g. top 20 and bottom 70 give 50.
	 */
	public Integer getHeight() {
		return height == null ? (bottom - top) : height;
	}

	/**
	 * A null flag reads as false.
	 */
	public boolean getShrinkToFit() {
		return shrinkToFit != null ? shrinkToFit.booleanValue() : false;
	}

	public void setShrinkToFit(Boolean shrinkToFit) {
		this.shrinkToFit = shrinkToFit;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getRotation() {
		return rotation;
	}

	public void setRotation(Integer rotation) {
		this.rotation = rotation;
	}

	public Long getSequence() {
		return sequence;
	}

	public void setSequence(Long sequence) {
		this.sequence = sequence;
	}

	/**
	 * Compares the stored width and height, not the derived ones, so an area with width 100 is not
	 * equal to one whose width is null even if its edges span 100.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Area area = (Area) o;

		if (bottom != null ? !bottom.equals(area.bottom) : area.bottom != null) return false;
		if (top != null ? !top.equals(area.top) : area.top != null) return false;
		if (left != null ? !left.equals(area.left) : area.left != null) return false;
		if (right != null ? !right.equals(area.right) : area.right != null) return false;
		if (centerX != null ? !centerX.equals(area.centerX) : area.centerX != null) return false;
		if (centerY != null ? !centerY.equals(area.centerY) : area.centerY != null) return false;
		if (width != null ? !width.equals(area.width) : area.width != null) return false;
		if (height != null ? !height.equals(area.height) : area.height != null) return false;
		if (rotation != area.rotation) return false;
		if (sequence != null ? !sequence.equals(area.sequence) : area.sequence != null) return false;
		if (shrinkToFit != null ? !shrinkToFit.equals(area.shrinkToFit) : area.shrinkToFit != null) return false;
		if (defaulttext != null ? !defaulttext.equals(area.defaulttext) : area.defaulttext != null) return false;
		return !(type != null ? !type.equals(area.type) : area.type != null);

	}

	@Override
	public int hashCode() {
		int result = bottom != null ? bottom.hashCode() : 0;
		result = 31 * result + (top != null ? top.hashCode() : 0);
		result = 31 * result + (left != null ? left.hashCode() : 0);
		result = 31 * result + (right != null ? right.hashCode() : 0);
		result = 31 * result + (centerX != null ? centerX.hashCode() : 0);
		result = 31 * result + (centerY != null ? centerY.hashCode() : 0);
		result = 31 * result + (width != null ? width.hashCode() : 0);
		result = 31 * result + (height != null ? height.hashCode() : 0);
		result = 31 * result + rotation;
		result = 31 * result + (sequence != null ? sequence.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		// A null flag and false both contribute 2 and true contributes 1; this stays consistent
		// with equals, which tells null from false more finely.
		result = 31 * result + (shrinkToFit != null && shrinkToFit.booleanValue() ? 1 : 2);
		result = 31 * result + (defaulttext != null ? defaulttext.hashCode() : 0);
		return result;
	}
}
