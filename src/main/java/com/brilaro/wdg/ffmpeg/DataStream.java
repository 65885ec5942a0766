/*
 * Describes one stream of a media file: its index, codec, frame count and duration.
 */
package com.brilaro.wdg.ffmpeg;

public interface DataStream {

	int getIndex();


	String getCodecName();


	long getNumberOfFrames();


	float getDuration();


	String toString();
}
