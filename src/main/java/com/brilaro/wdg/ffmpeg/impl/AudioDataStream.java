/*
 * Audio-typed stream wrapper that keeps every native-backed accessor of DataStream unchanged.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.ffmpeg.AudioStream;

public class AudioDataStream extends DataStream implements AudioStream {
    public AudioDataStream(long wrappedPointer) {
        super(wrappedPointer);
    }


}
