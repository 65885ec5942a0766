/*
 * A view of another area scaled about its centre by sx and sy, read from base on every call; left
 * and top edges are clamped at zero.
 */
package de.brilaro.cewe.book.layout.imp;

import de.brilaro.cewe.book.layout.ImageMeta.Area;

public class ScaledArea extends AreaBase {
	Area base;
	float sx, sy;

	public ScaledArea(Area base, float sx, float sy) {
		this.base = base;
		this.sx = sx;
		this.sy = sy;
	}

	@Override
	public int x() {
		return (int) Math.max(0, base.midx() - base.width() * sx / 2);
	}

	@Override
	public int x2() {
		return (int) (base.midx() + base.width() * sx / 2);
	}

	@Override
	public int y() {
		return (int) Math.max(0, base.midy() - sy * base.height() / 2);
	}

	@Override
	public int y2() {
		return (int) (base.midy() + sy * base.height() / 2);
	}

}
