/*
 * Marks a plain coordinate area as an area of interest, adding no state or behaviour beyond
 * SimpleArea's constructors.
 */
package de.brilaro.cewe.book.layout.imp;

import de.brilaro.cewe.book.layout.ImageMeta.Area;
import de.brilaro.cewe.book.layout.ImageMeta.AreaOfInterest;

public class SimpleAreaOfInterest extends SimpleArea implements
		AreaOfInterest {

	public SimpleAreaOfInterest(Area a) {
		super(a);
	}
	
	public SimpleAreaOfInterest(int x, int y, int x2, int y2) {
		super(x,y,x2,y2);
	}

}
