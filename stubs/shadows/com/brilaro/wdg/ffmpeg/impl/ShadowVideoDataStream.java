/*
 * Answers from the parsed track; the frame rate is sample count over duration, or 0 without a
 * duration.
 */
package com.brilaro.wdg.ffmpeg.impl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the video stream objects of the video codec library (see
 * {@link ShadowDataStream}).
 */
@Implements(className = "com.brilaro.wdg.ffmpeg.impl.VideoDataStream", isInAndroidSdk = false)
public class ShadowVideoDataStream extends ShadowDataStream {

    @Implementation
    protected int getWidth() {
        return track().width;
    }

    @Implementation
    protected int getHeight() {
        return track().height;
    }

    @Implementation
    protected float getFrameRate() {
        ShadowVideoData.Track t = track();
        return t.seconds() == 0 ? 0 : t.samples / t.seconds();
    }

    @Implementation
    protected int getRotation() {
        return track().rotation;
    }
}
