/*
 * Reports a video decoder's position, duration, codec and frame size.
 */
package com.brilaro.wdg.ffmpeg;

public interface VideoFrameDecoder {

	float getPosition();


	float getDuration();


	String getCodecName();


	int getFrameWidth();


	int getFrameHeight();
}
