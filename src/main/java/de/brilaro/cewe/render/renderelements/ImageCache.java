/*
 * Keyed store for bitmaps and their dimensions; ImageCacheNoOp implements it by keeping nothing.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;

interface ImageCache {
	public IBitmap 	getImage(String key);
	public void 	putImage(String key, IBitmap image);
	public Dimension getDimension(String key);
	public void		putDimension(String key, Dimension dimension);
}
