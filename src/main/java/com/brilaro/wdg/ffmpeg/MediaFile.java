package com.brilaro.wdg.ffmpeg;

import com.brilaro.wdg.IBitmap;

/**
 * A media file read frame by frame: readFrame first, then decodeCurrentFrame, then the
 * getCurrentFrame accessors.
 */
public interface MediaFile {


	/**
	 * Reads the next frame from any stream(audio/video/whatever)
	 *
	 * @throws Exception codec isn't available / decoder fails
	 */
	boolean readFrame() throws Exception;

	/**
	 * Decodes the current frame, depending on information gained by readFrame()
	 *
	 * @return true if something is decoded (depends on stream type)
	 * @throws Exception if decoding fails
	 */
	boolean decodeCurrentFrame() throws Exception;

	/**
	 * Releases native resources; the instance must not be used afterwards.
	 */
	void destroy();

	/**
	 * Reads the next frame from any stream(audio/video/whatever)
	 * Convenience method for calling readFrame() followed by decodeCurrentFrame()
	 */
	boolean decodeNextFrame() throws Exception;


	/**
	 * Returns the stream index of the current frame. {@link #readFrame()} has to be called first.
	 */
	int getCurrentFrameStreamIndex();


	/**
	 * Returns the width of the current frame. {@link #readFrame()} has to be called before the next seek/read operation
	 * and this video stream should be amongst the requested ones when readFrame has been called.
	 *
	 * @return the width of the current frame
	 */
	int getCurrentFrameWidth();


	/**
	 * Returns the height of the current frame. <p>Requirements According to readFrame</p>
	 *
	 * @return the height of the current frame
	 */
	int getCurrentFrameHeight();


	/**
	 * Returns the position in seconds of the current frame. <p>Requirements According to
	 * readFrame</p>
	 *
	 * @return the position in seconds of the current frame
	 */
	float getCurrentFrameTime();


	/**
	 * Returns the duration in seconds of the current frame. <p>Requirements According to
	 * readFrame</p>
	 *
	 * @return the duration in seconds of the current frame
	 */
	float getCurrentFrameDuration();


	/**
	 * puts the current data into the given image (see load data and decode data)
	 */
	void getCurrentFrame(IBitmap image) throws Exception;


	/**
	 * Returns the number of available streams
	 */
	int getNumberOfStreams();


	/**
	 * @param index 0 based index, get the stream by choosing a value between 0 and getNumberOfStreams()-1 (inclusive)
	 */
	DataStream getStream(int index);


	/**
	 * Returns the best stream, if present. Depending on the underlying ffmpeg implementation, this stream usually is present
	 * if getNumberOfStreams() is greater than zero.
	 */
	VideoStream getBestVideoStream();


	String getFormatShortName();


	String getFormatLongName();


	/**
	 * Seek to the given stream offset
	 *
	 * @param streamIndex index of the stream (0-based)
	 * @param offset      the offset in seconds
	 * @return true if seek was successful
	 */
	boolean seekFrame(int streamIndex, float offset);


	/**
	 * Reads stream details from the container; returns false if that fails.
	 */
	boolean readStreamInfo();


	/**
	 * Seeks the given video stream to offset seconds and decodes that frame into aBitmap; returns
	 * whether a frame was produced.
	 */
	boolean makeSnapshot(VideoStream videoStream, float offset, IBitmap aBitmap) throws Exception;
}
