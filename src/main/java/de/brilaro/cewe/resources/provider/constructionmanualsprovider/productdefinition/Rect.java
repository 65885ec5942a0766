/*
 * Holds a rectangle read from the four edge attributes of the rect element and converts it to a
 * RectF.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import com.brilaro.wdg.RectF;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * A rectangle of a construction manual, in tenths of a millimetre.
 */
@Root(name = "rect")
public class Rect {
	@Attribute
	private float left;
	@Attribute
	private float top;
	@Attribute
	private float right;
	@Attribute
	private float bottom;

	public Rect() {
	}

	public Rect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	/**
	 * Width and height come from the edges and go negative when the edges are swapped; e.g. left
	 * 100 and right 350 give 250, i.e. 25 mm.
	 */
	public float getWidth() {
		return right - left;
	}

	public float getHeight() {
		return bottom - top;
	}

	public RectF asRectF() {
		return new RectF(left, top, right, bottom);
	}
}
