package com.brilaro.wdg.ffmpeg;

/**
 * Video stream with frame size, rate and rotation.
 */
public interface VideoStream extends DataStream {


	/**
	 * Width to height ratio of the displayed frame.
	 */
	float getAspectRatio();


	int getWidth();


	/**
	 * Returns the rotation of the video in degrees.
	 *
	 * @return 0,90,180,270
	 */
	int getRotation();


	float getFrameRate();


	int getHeight();
}
