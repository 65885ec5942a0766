package de.brilaro.cewe.resources.layout;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Bounding box and SVG source of a calendar block inside a layout. All fields are nullable.
 */
@Root(name="calendarium")
public class Calendarium implements Serializable {

	@Attribute
	private Integer bottom;
	
	@Attribute
	private Integer top;
	
	@Attribute
	private Integer left;
	
	@Attribute
	private Integer right;
	
	@Attribute
	private String svg;

	/**
	 * @return the bottom
	 */
	public Integer getBottom() {
		return bottom;
	}

	/**
	 * @param bottom the bottom to set
	 */
	public void setBottom(Integer bottom) {
		this.bottom = bottom;
	}

	/**
	 * @return the top
	 */
	public Integer getTop() {
		return top;
	}

	/**
	 * @param top the top to set
	 */
	public void setTop(Integer top) {
		this.top = top;
	}

	/**
	 * @return the left
	 */
	public Integer getLeft() {
		return left;
	}

	/**
	 * @param left the left to set
	 */
	public void setLeft(Integer left) {
		this.left = left;
	}

	/**
	 * @return the right
	 */
	public Integer getRight() {
		return right;
	}

	/**
	 * @param right the right to set
	 */
	public void setRight(Integer right) {
		this.right = right;
	}

	/**
	 * @return the svg
	 */
	public String getSvg() {
		return svg;
	}

	/**
	 * @param svg the svg to set
	 */
	public void setSvg(String svg) {
		this.svg = svg;
	}

	/**
	 * Synchronized on this only; the other object is read without its lock, so a concurrent change
	 * to it can still yield a mixed comparison.
	 */
	@Override
	public synchronized boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Calendarium that = (Calendarium) o;

		if (bottom != null ? !bottom.equals(that.bottom) : that.bottom != null) return false;
		if (top != null ? !top.equals(that.top) : that.top != null) return false;
		if (left != null ? !left.equals(that.left) : that.left != null) return false;
		if (right != null ? !right.equals(that.right) : that.right != null) return false;
		return !(svg != null ? !svg.equals(that.svg) : that.svg != null);

	}

	/**
	 * Combines the same five fields that equals compares, in a fixed order, so equal instances
	 * hash alike.
	 */
	@Override
	public synchronized int hashCode() {
		int result = bottom != null ? bottom.hashCode() : 0;
		result = 31 * result + (top != null ? top.hashCode() : 0);
		result = 31 * result + (left != null ? left.hashCode() : 0);
		result = 31 * result + (right != null ? right.hashCode() : 0);
		result = 31 * result + (svg != null ? svg.hashCode() : 0);
		return result;
	}
}
