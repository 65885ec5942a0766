package com.brilaro.wdg.ffmpeg;

/**
 * Writes a media container: add streams first, feed frames, then call finalizeWriting.
 */
public interface MediaOutput {

	enum ContainerFormat {FMT_MP4}

	enum VideoCodec { CODEC_MPEG4 }

	enum AudioCodec { CODEC_AAC }

	/**
	 * Adds a video stream copied unchanged from the given stream of an opened MediaFile.
	 */
	VideoStream addVideoStreamCopy( MediaFile stream, int streamIndex ) throws Exception;

	/**
	 * Convenience overload for adding a video stream with a single bandwidth value
	 */
	VideoStream addVideoStream( VideoCodec codec, int width, int height, int framerate, int bandwidth) throws Exception;

	/**
	 * Convenience overload for adding a video stream without extra options
	 */
	VideoStream addVideoStream( VideoCodec codec, int width, int height, int framerate, int averageBandwidth, int minimumBandwidth, int maximumBandwidth) throws Exception;

	/**
	 * Adds a video stream to the encoder pipeline
	 */
	VideoStream addVideoStream( VideoCodec codec, int width, int height, int framerate, int averageBandwidth, int minimumBandwidth, int maximumBandwidth, String[] extraOptions) throws Exception;

	DataStream addStreamCopy(MediaFile stream, int streamIndex) throws Exception;


	/**
	 * Add new audio stream with given codec to this file
	 * @param codec the used codec
	 * @param bandwidth the encoder's bit rate
	 * @return the newly created AudioStream object
	 */
	AudioStream addAudioStream(AudioCodec codec, int channel, int bandwidth) throws Exception;

	/**
	 * Copies the given audio stream of an opened MediaFile without re-encoding.
	 */
	AudioStream addAudioStreamCopy(MediaFile stream, int streamIndex);

	/**
	 * Completes the container; streams added after this are not part of the output.
	 */
	void finalizeWriting() throws Exception;

	/**
	 * Writes the frame last read from mediaFile for the given stream index.
	 */
	void feedVideoFrame(MediaFile mediaFile, int streamIndex) throws Exception;


	void feedAudioFrame(MediaFile mediaFile, int streamIndex) throws Exception;
}
