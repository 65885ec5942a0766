/*
 * Stores an area as four public mutable corner coordinates, and builds new areas from other areas
 * by copying them, taking their bounding union, or taking their overlap.
 */
package de.brilaro.cewe.book.layout.imp;

public class SimpleArea extends AreaBase {
	public int x;
	public int y;
	public int x2;
	public int y2;

	public SimpleArea(de.brilaro.cewe.book.layout.ImageMeta.Area a) {
		this(a.x(), a.y(), a.x2(), a.y2());
	}

	public SimpleArea(int x, int y, int x2, int y2) {
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
	}

	static SimpleArea union(
			de.brilaro.cewe.book.layout.ImageMeta.Area a1,
			de.brilaro.cewe.book.layout.ImageMeta.Area a2) {
		return new SimpleArea(Math.min(a1.x(), a2.x()), Math.min(a1.y(), a2
				.y()), Math.max(a1.x2(), a2.x2()), Math.max(a1.y2(), a2.y2()));
	}

	/**
	 * Keeps the larger start and the smaller end on each axis, e.g. (0,0,10,10) and (5,5,20,15)
	 * give (5,5,10,10). For disjoint inputs the width or height comes out negative.
	 */
	static SimpleArea intersection(
			de.brilaro.cewe.book.layout.ImageMeta.Area a1,
			de.brilaro.cewe.book.layout.ImageMeta.Area a2) {
		return new SimpleArea(Math.max(a1.x(), a2.x()), Math.max(a1.y(), a2
				.y()), Math.min(a1.x2(), a2.x2()), Math.min(a1.y2(), a2.y2()));
	}

	@Override
	public int x() {
		return x;
	}

	@Override
	public int x2() {
		return x2;
	}

	@Override
	public int y() {
		return y;
	}

	@Override
	public int y2() {
		return y2;
	}
}
