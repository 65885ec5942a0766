package com.brilaro.wdg;

/**
 * What is known of a video stream: the frame size and orientation, frame rate, length, number of
 * frames, codec and the index of the stream in its container.
 */
public class VideoInfo extends ImageInfo {
    private final float mFps;
    private final Scalar<Scalar.UnitTime> mLength;
    private final long mNumberOfFrames;
    private final String mCodecName;
    private final int mStreamIndex;

    public VideoInfo(Dimension size, ImageOrientation orientation, float fps, Scalar<Scalar.UnitTime> length, long numberOfFrames, String codecName, int streamIndex) {
        super(size, orientation, null);
        mFps = fps;
        mLength = length;
        mNumberOfFrames = numberOfFrames;
        mCodecName = codecName;
        mStreamIndex = streamIndex;
    }

    public float getFramesPerSecond() {
        return mFps;
    }

    public Scalar<Scalar.UnitTime> getLength() {
        return mLength;
    }

    public long getNumberOfFrames() {
        return mNumberOfFrames;
    }

    public String getCodecName() {
        return mCodecName;
    }

    public int getStreamIndex() {
        return mStreamIndex;
    }
}
