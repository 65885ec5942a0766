/*
 * Loads the native ffmpeg libraries through the Skia graphics instance when the class initializes.
 * It also offers a transcode call that assembles ffmpeg-style arguments from encoder enums and a
 * maximum size. Each video encoder maps a quantizer level to its own quality flag and value.
 */
package com.brilaro.wdg.ffmpeg;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.skia.SkiaGraphics;

import java.io.File;
import java.util.Arrays;

@Deprecated
public class FFMPEG {




	static {
		SkiaGraphics.getInstance().loadFFMPEGLibs();



	}

	/**
	 * Has no body, but calling it forces class initialization and so the native library load.
	 */
	public static void loadLibs(){

	}

	public static enum VideoEncoder {
		MPEG4("mpeg4") {
			@Override
			String getQualityValue(VideoQuantizerScale scale) {
				// For mpeg4, qscale runs from 1 to 31, lower being better. An enum value without a
				// case throws InternalError.
				switch (scale) {
				case BEST:
					return "1";
				case WORST:
					return "31";
				case LEVEL_1:
					return "6"; // good quality, not too big
				case LEVEL_2:
					return "18"; // lower quality, small
				default:
					throw new InternalError("not implemented " + scale);
				}
			}


			@Override
			String getQualityFlag() {
				return "-qscale:v";
			}
		};
		private final String mName;


		VideoEncoder(String name) {
			this.mName = name;
		}


		public String getName() {
			return mName;
		}


		abstract String getQualityFlag();


		abstract String getQualityValue(VideoQuantizerScale scale);
	}

	public static enum AudioEncoder {
		COPY("copy");


		private final String mName;


		AudioEncoder(String name) {
			this.mName = name;
		}


		public String getName() {
			return mName;
		}
	}

	public static enum VideoQuantizerScale{
		BEST,
		LEVEL_1,
		LEVEL_2,
		WORST
	}



	public void info(){

	}
	public void transcode(File input, File output, VideoEncoder videoEncoder, VideoQuantizerScale videoQuality, Dimension maxDim, AudioEncoder audioEncoder) {

		String inputFileName = input.getAbsolutePath();
		String outputFileName = output.getAbsolutePath();
		// The size argument is written as WIDTHxHEIGHT, for example 1280x720.
		String dim = maxDim.getWidth() + "x" + maxDim.getHeight();

		String[] params = new String[]{
				// input
				"-i", inputFileName,
				// video
				"-vcodec", videoEncoder.getName(),
				"-s", dim,
				videoEncoder.getQualityFlag(), videoEncoder.getQualityValue(videoQuality),
				// audio
				"-acodec", audioEncoder.getName(),
				// output
				outputFileName,
				// overwrite
				"-y",
				"-benchmark"
		};
		// The argument list is printed, while the native call gets only the two absolute paths.
		System.out.println("executing: " + Arrays.toString(params));
		nativeInvoke(input.getAbsolutePath(), output.getAbsolutePath());
	}


	/**
	 * Being static synchronized, calls are serialized across threads on the class lock.
	 */
	private static synchronized native int nativeInvoke(String inputFileName, String outputFileName);
}
