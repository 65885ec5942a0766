/*
 * Derives size, aspect ratio and truncated centre from a subclass's corner coordinates; e.g. x=2,
 * x2=8 gives width 6, midx 5.
 */
package de.brilaro.cewe.book.layout.imp;

import de.brilaro.cewe.book.layout.ImageMeta.Area;

public abstract class AreaBase implements Area {
	@Override
	public int width() {
		return x2()-x();
	}

	@Override
	public int height() {
		return y2()-y();
	}

	@Override
	public float aspect() {
		return width()*1.0f/height();
	}
	
	@Override
	public int midx() {
		return (x2()+x())/2;
	}

	@Override
	public int midy() {
		return (y2()+y())/2;
	}
}
