/*
 * Adds a planeId attribute to Rect's four edges for a "plane" element, and passes the edges to
 * Rect in left, top, right, bottom order.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "plane")
public class Plane extends Rect {

	@Attribute
	private String planeId;

	public Plane() {
		super();
	}

	public Plane(String planeId, float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
		this.planeId = planeId;
	}

	public String getPlaneId() {
		return planeId;
	}

	/**
	 * Prints the id and then each edge through Rect's getters, e.g. Plane [planeId=p1,
	 * getLeft()=0.0, ...].
	 */
	@Override
	public String toString() {
		return "Plane [planeId=" + planeId + ", " + "getLeft()=" + getLeft() + ", getTop()=" + getTop()
				+ ", getRight()=" + getRight() + ", getBottom()=" + getBottom() + "]";
	}
}
