/*
 * ImageCache singleton that stores nothing: both puts discard their arguments and both gets return
 * null, so every lookup is a miss.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;

class ImageCacheNoOp implements ImageCache{
	
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static ImageCacheNoOp sInstance=new ImageCacheNoOp();
	public static ImageCacheNoOp getInstance(){
		return sInstance;
	}

	private ImageCacheNoOp() {}

	@Override
	public IBitmap getImage(String key) {
		return null;
	}

	@Override
	public void putImage(String key, IBitmap image) {
	}

	@Override
	public Dimension getDimension(String key) {		
		return null;
	}

	@Override
	public void putDimension(String key, Dimension image) {
	}

}
