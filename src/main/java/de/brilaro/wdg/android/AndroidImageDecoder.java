/*
 * Reads an image's width, height and EXIF data from a stream by running the native decoder in
 * meta-only mode, and hands them to the ImageDecoder base class as an ImageInfo through the
 * decodeImageInfo override.
 */
package de.brilaro.wdg.android;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.skia.ImageDecoder;

import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.DecoderOutput;

import java.io.InputStream;

/**
 * Reads image meta data through the native image decoder.
 */
public class AndroidImageDecoder extends ImageDecoder {

	private ImageInfo decodeImageInfoWithWdyDecoder(InputStream in) throws DecodingException {
		try {
			DecoderOptions options = new DecoderOptions();
			// With the meta-only flag set, the decoder is asked only for dimensions and EXIF data;
			// index 0 of originalDimensions is read as width and index 1 as height.
			options.onlyMeta = true;
			DecoderOutput decoderOutput = de.brilaro.image_decoder.ImageDecoder.decode(in, options);
			int width = decoderOutput.originalDimensions[0];
			int height = decoderOutput.originalDimensions[1];

			// A zero width or height is rejected; the exception thrown here is caught below, so,
			// like any other failure in this block, it reaches the caller as a DecodingException.
			if (width == 0 || height == 0) {
				// images without dimensions are not supported
				throw new NotYetImplementedException("Bertooo! Help!");
			}
			// The orientation is always TopLeftSide, whatever the EXIF data passed alongside
			// contains.
			return new ImageInfo(new Dimension(width, height), ImageOrientation.TopLeftSide, decoderOutput.exifData);

		} catch (Throwable t) {
			throw new DecodingException(t);
		}
	}

	@Override
	protected ImageInfo decodeImageInfo(InputStream in) throws DecodingException {
		try {
			// Any Exception that escapes the helper is wrapped once more in a DecodingException.
			return decodeImageInfoWithWdyDecoder(in);
		} catch (Exception e) {
			throw new DecodingException(e);
		}
	}


}
