/*
 * Decodes image streams with Android's BitmapFactory, either into an IBitmap created by the given
 * IGraphics or into an ImageInfo holding only width and height; encode always throws
 * EncodingException.
 */
package de.brilaro.cewe.applib.core.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilaro.wdg.EncodingException;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ImageInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple implementation which uses Androids BitmapFactory to decode data. No encoding is supported.
 */
public class AndroidBitmapFactoryCodec {

	public IBitmap decode(IGraphics graphics, InputStream is){
		Bitmap bmp = BitmapFactory.decodeStream(is);
		// BitmapFactory returns null for undecodable data, and the caller gets null rather than an
		// exception.
		if(bmp == null){
			return null;
		}
		final IBitmap ibmp = graphics.createBitmap(bmp.getWidth(), bmp.getHeight());
		if(ibmp == null){
			return null;
		}

		// Pixels are copied into the locked buffer, so unlockData must follow before the bitmap is
		// returned.
		bmp.copyPixelsToBuffer(ibmp.lockData());
		ibmp.unlockData();
		return ibmp;
	}

	public ImageInfo decode(InputStream is){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeStream(is);
		// Undecodable input yields null here too.
		if(bmp == null){
			return null;
		}
		return new ImageInfo(bmp.getWidth(), bmp.getHeight());
	}

	public void encode(IBitmap bmp, OutputStream out, int quality) throws EncodingException {
		throw new EncodingException("Not supported");
	}

}
