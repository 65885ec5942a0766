package com.brilaro.wdg.skia;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.ImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides operations related to image info like decoding or the
 * image encoder.
 * @deprecated internal helper class not for usage in api clients.
 */
@Deprecated
public abstract class ImageDecoder {

	/**
	 * Stays null until setDefaultDecoder is called, so decodeInfo(InputStream) throws a
	 * NullPointerException before then.
	 */
	private static ImageDecoder sDefaultDecoder;

	public static void setDefaultDecoder(ImageDecoder d) {
		sDefaultDecoder = d;
	}

	/**
	 * Opens the file and decodes its image info. IO errors are wrapped into a DecodingException.
	 */
	public static ImageInfo decodeInfo(File path) throws DecodingException {
		if (path == null) {
			throw new IllegalArgumentException("null path");
		}

		// An IOException from opening, decoding or closing lands here and is rethrown below as a
		// DecodingException carrying the file name.
		IOException ioException = null;
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return decodeInfo(in);
			} finally {
				// Closing in finally releases the file handle even when decoding throws a
				// DecodingException, which propagates unwrapped.
				in.close();
			}
		} catch (IOException e) {
			ioException = e;
		}

		DecodingException err = new DecodingException(ioException);
		err.setImageName(path.getName());
		throw err;
	}

	/**
	 * The implementation should internally be aware to map exceptions to DecodingExceptions and
	 * generally may throw a sub class of DecodingExceptions.
	 */
	public static ImageInfo decodeInfo(InputStream in) throws DecodingException {
		// Delegates to whatever decoder was last set; there is no fallback.
		return sDefaultDecoder.decodeImageInfo(in);
	}

	protected abstract ImageInfo decodeImageInfo(InputStream in) throws DecodingException;

}
