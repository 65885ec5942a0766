package com.brilaro.wdg.ffmpeg.impl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plain stand-in for the stream objects of the video codec library: the values that
 * {@link ShadowVideoData} read from the file's track.
 */
@Implements(className = "com.brilaro.wdg.ffmpeg.impl.DataStream", isInAndroidSdk = false)
public class ShadowDataStream {
    @RealObject
    Object mReal;

    ShadowVideoData.Track track() {
        long pointer = ReflectionHelpers.getField(mReal, "myPointer");
        synchronized (ShadowVideoData.sTracks) {
            return ShadowVideoData.sTracks.get(pointer);
        }
    }

    @Implementation
    protected int getIndex() {
        return track().index;
    }

    @Implementation
    protected String getCodecName() {
        return track().codecName();
    }

    @Implementation
    protected float getDuration() {
        return track().seconds();
    }

    @Implementation
    protected long getNumberOfFrames() {
        return track().samples;
    }
}
