/*
 * Marks a media stream that carries audio and adds nothing to DataStream.
 */
package com.brilaro.wdg.ffmpeg;

public interface AudioStream extends DataStream {


}
