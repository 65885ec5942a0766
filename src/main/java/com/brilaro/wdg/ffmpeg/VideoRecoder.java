package com.brilaro.wdg.ffmpeg;

import de.brilaro.core.lang.ProgressCallback;

import java.util.Set;

/**
 * Interface for video recoders
 */
public interface VideoRecoder {

	/**
	 * Container formats a recoder can produce.
	 */
	enum MediaContainerFormat {
		MP4
	}

	/**
	 * Target codecs; each belongs to one CodecType, so audio and video options must pick from
	 * their own kind.
	 */
	enum Codec {

		/**
		 * Passthrough values copy the stream without re-encoding.
		 */
		PassthroughVideo(CodecType.Video),
		MPEG4(CodecType.Video),
		H264(CodecType.Video),
		PassthroughAudio(CodecType.Audio),
		AAC(CodecType.Audio);

		private final CodecType mType;

		Codec(CodecType type) {
			mType = type;
		}

		public CodecType getType() {
			return mType;
		}
	}

	/**
	 * Tells whether a Codec handles audio or video data.
	 */
	enum CodecType {
		Audio, Video
	}

	/**
	 * Target settings for one recoding run, created through VideoCodecOptionsBuilder.
	 */
	interface VideoCodecOptions {

		/**
		 * Returns the size of the maximum frame width
		 *
		 * @return the size of the maximum frame width
		 */
		int getMaxFrameWidth();


		/**
		 * Returns the size of the maximum frame height
		 *
		 * @return the size of the maximum frame height
		 */
		int getMaxFrameHeight();


		/**
		 * Returns the maximum number of frames per second
		 *
		 * @return the maximum number of frames per second
		 */
		int getFramesPerSecond();


		/**
		 * Returns the average bitrate for each video frame
		 *
		 * @return the average bitrate for each video frame
		 */
		int getAverageBitrate();


		/**
		 * Returns the maximum bitrate for the video track. <strong>Note:</strong> There are some codec's which does not support
		 * using a minimum/maximum bandwidth parameter. Or to be more precise there implementation does nothing.
		 *
		 * @return the maximum bitrate for the video track.
		 */
		int getMaximumBitrate();


		/**
		 * Returns the minimum bitrate for the video track. <strong>Note:</strong> There are some codec's which does not support
		 * using a minimum/maximum bandwidth parameter. Or to be more precise there implementation does nothing.
		 *
		 * @return the minimum bitrate for the video track.
		 */
		int getMinimumBitrate();


		/**
		 * Returns the target container format. E.g. {@link MediaContainerFormat#MP4}
		 *
		 * @return the target container format
		 */
		MediaContainerFormat getContainer();


		/**
		 * Returns the target MediaCodec to handle audio data. E.g. {@link Codec#AAC}
		 *
		 * @return the target MediaCodec to handle audio data
		 */
		Codec getAudioCodec();


		/**
		 * Returns the targeted MediaCodec to handle video data. E.g. {@link Codec#H264}
		 *
		 * @return the targeted MediaCodec to handle video data
		 */
		Codec getVideoCodec();

	}

	/**
	 * Collects recoding options step by step; each setter returns the builder for chaining.
	 */
	interface VideoCodecOptionsBuilder {

		/**
		 * Assigns the size of the maximum frame width
		 *
		 * @param maxFrameWidth the size of the maximum frame width
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setMaxFrameWidth(int maxFrameWidth);


		/**
		 * Assigns the size of the maximum frame height
		 *
		 * @param maxFrameHeight the size of the maximum frame height
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setMaxFrameHeight(int maxFrameHeight);


		/**
		 * Assigns the maximum number of frames per second
		 *
		 * @param framesPerSecond the maximum number of frames per second
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setFramesPerSecond(int framesPerSecond);


		/**
		 * Assigns the average bitrate for each video frame
		 *
		 * @param averageBitrate the average bitrate for each video frame
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setAverageBitrate(int averageBitrate);


		/**
		 * Assigns the maximum bitrate for the video track. <strong>Note:</strong> There are some codec's which does not support
		 * using a minimum/maximum bandwidth parameter. Or to be more precise there implementation does nothing.
		 *
		 * @param maxBitrate the maximum bitrate for the video track
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setMaximumBitrate(int maxBitrate);


		/**
		 * Assigns the minimum bitrate for the video track. <strong>Note:</strong> There are some codec's which does not support
		 * using a minimum/maximum bandwidth parameter. Or to be more precise there implementation does nothing.
		 *
		 * @param minBitrate the minimum bitrate for the video track
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setMinimumBitrate(int minBitrate);


		/**
		 * Assigns the target container format. E.g. {@link MediaContainerFormat#MP4}
		 *
		 * @param mediaContainerFormat the target container format
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setContainer(MediaContainerFormat mediaContainerFormat);


		/**
		 * Assigns the target MediaCodec to handle audio data. E.g. {@link Codec#AAC}
		 *
		 * @param targetCodec the target MediaCodec to handle audio data
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setAudioCodec(Codec targetCodec);


		/**
		 * Assigns the targeted MediaCodec to handle video data. E.g. {@link Codec#H264}
		 *
		 * @param targetCodec the targeted MediaCodec to handle video data
		 * @return this builder instance
		 */
		VideoCodecOptionsBuilder setVideoCodec(Codec targetCodec);


		/**
		 * Creates the desired {@link VideoCodecOptions} and returns it
		 *
		 * @return the desired {@link VideoCodecOptions}
		 */
		VideoCodecOptions build();


	}

	/**
	 * Containers that can hold output of the given codec.
	 */
	Set<MediaContainerFormat> getContainers(Codec codec);


	/**
	 * Codecs this recoder supports as targets.
	 */
	Set<Codec> getCodecs();


	/**
	 * Recodes the given source video data by applying the given options. See {@link #createOptionsBuilder()} to set the target options.
	 *
	 * @param source the source video data absolute path
	 * @param destination the destination video data absolute path
	 * @param videoCodecOptions the video codec options
	 * @throws Exception if recoding fails because of an unknown source format or unknown target format
	 */
	void recodeVideo(String source, String destination, VideoCodecOptions videoCodecOptions, ProgressCallback<Float> progressCallback) throws Exception;


	/**
	 * Creates a new builder which is used to create {@link VideoCodecOptions}
	 *
	 * @return a new builder
	 */
	VideoCodecOptionsBuilder createOptionsBuilder();
}
