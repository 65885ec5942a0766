/*
 * Builds metadata for an image that has not been analysed. Its area spans the whole image, from
 * 0,0 to the width and height that UtilBitmap reports after rotation, and no areas of interest are
 * set.
 */
package de.brilaro.cewe.book.layout;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.book.layout.imp.SimpleArea;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class ImageEvaluator {


	public static ImageMeta unevaluated(DataSourcePool pool, Id id) throws Exception {
		try {
			Dimension bounds = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), pool, id, VFS.getCache(), false).get();
			de.brilaro.cewe.book.layout.imp.ImageMeta ret = new de.brilaro.cewe.book.layout.imp.ImageMeta();
			ret.setArea(new SimpleArea(0, 0, bounds.getWidth(), bounds.getHeight()));
			return ret;
		} catch (Throwable e) {
			throw new Exception(e);
		}

	}
}
