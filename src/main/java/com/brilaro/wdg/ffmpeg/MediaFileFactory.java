/*
 * Wraps streams and files into the input types the native media reader consumes, opens media files
 * and outputs, and hands out video recoders. Using the factory first initializes FFMPEG, so native
 * libraries load before any of these objects is created. Recoders come from a replaceable static
 * factory that defaults to the ffmpeg-backed recoder.
 */
package com.brilaro.wdg.ffmpeg;

import com.brilaro.wdg.ffmpeg.impl.FFMPEGVideoRecoder;
import com.brilaro.wdg.ffmpeg.impl.InputFormat;
import com.brilaro.wdg.ffmpeg.impl.MediaOutputImpl;
import com.brilaro.wdg.ffmpeg.impl.VideoData;
import com.brilaro.wdg.ffmpeg.impl.inputs.FileChannelInput;
import com.brilaro.wdg.ffmpeg.impl.inputs.RandomAccessFileInput;
import com.brilaro.wdg.ffmpeg.impl.inputs.SeekableStreamInput;
import com.brilaro.wdg.ffmpeg.impl.inputs.StreamInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MediaFileFactory {
	static {
		FFMPEG.loadLibs();
	}

	/**
	 * Created lazily by createVideoRecoder; stays null until then, or after null is set.
	 */
	private static VideoRecoderFactory sDefaultVideoRecoderFactory;

	private static class DefaultVideoRecoderFactory implements VideoRecoderFactory {

		@Override
		public VideoRecoder createVideoRecoder(File destination) {
			// Ignores the destination and returns a fresh ffmpeg recoder on each call.
			return MediaFileFactory.createFFMpegVideoRecoder();
		}
	}

	public interface VideoRecoderFactory {
		VideoRecoder createVideoRecoder(File destination);
	}



	public static InputAbstraction createStreamInput(InputStream is) throws IllegalArgumentException {
		// A file stream is read through its channel. The null check comes after this because
		// instanceof is false for null.
		if (is instanceof FileInputStream) {
			FileInputStream fis = (FileInputStream) is;
			return new FileChannelInput(fis.getChannel());
		}
		if (is == null) {
			throw new IllegalArgumentException("input is NULL");
		}

		return new StreamInput(is);
	}

	public static SeekableInput createSeekableStreamInput(InputStream is) throws IOException {
		// Mark support is preferred, then a file channel, and any other stream is rejected. A null
		// stream fails at markSupported with a NullPointerException.
		if (is.markSupported()) {
			return new SeekableStreamInput(is);
		} else {
			if (is instanceof FileInputStream) {
				FileInputStream fis = (FileInputStream) is;
				return new FileChannelInput(fis.getChannel());
			}
			throw new IllegalArgumentException("Input stream does not support mark(s): " + is);
		}
	}

	public static SeekableInput createSeekableFileInput(File f) throws FileNotFoundException {
		return new RandomAccessFileInput(f);
	}

	public static MediaFile openMediaFile(InputAbstraction ia) throws Exception {
		MediaFile ret = new VideoData(ia);
		return ret;
	}

	/**
	 * @param fileExtension like "mp4"
	 */
	public static boolean formatIsSupported(String fileExtension) {
		return InputFormat.extensionIsSupported(fileExtension);
	}


	public static List<String> getSupportedFormats() {
		return InputFormat.getSupportedExtensions();
	}

	public static MediaOutput openMediaOutput(MediaOutput.ContainerFormat fileFormat, String fileName) throws Exception {
		MediaOutput ret = new MediaOutputImpl(fileFormat, fileName);
		return ret;
	}

	public static VideoRecoder createFFMpegVideoRecoder() {
		return new FFMPEGVideoRecoder();
	}

	public static VideoRecoder createVideoRecoder( File destination ) {
		// Setting null through setDefaultVideoRecoderFactory makes the next call fall back to the
		// default factory.
		if (sDefaultVideoRecoderFactory == null) {
			sDefaultVideoRecoderFactory = new DefaultVideoRecoderFactory();
		}
		return sDefaultVideoRecoderFactory.createVideoRecoder(destination);
	}

	public static void setDefaultVideoRecoderFactory( VideoRecoderFactory recoderFactory ) {
		sDefaultVideoRecoderFactory = recoderFactory;
	}

	public static VideoRecoderFactory getDefaultVideoRecoderFactory() {
		// May return null before the first createVideoRecoder call.
		return sDefaultVideoRecoderFactory;
	}
}
