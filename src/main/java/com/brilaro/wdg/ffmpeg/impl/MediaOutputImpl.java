/*
 * Java side of a native media writer: the constructor obtains a native output handle for a
 * container format and file, streams are added next, frames are fed from an open MediaFile, and
 * finalizeWriting writes the trailer. The public video overloads chain down to one native call,
 * filling in aspect ratio 0/1 and default bitrate options when omitted. Global headers are written
 * lazily before the first frame of either kind, tracked by a flag. destroy releases the native
 * handle, and finalize also calls it while the handle is nonzero.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.ffmpeg.AudioStream;
import com.brilaro.wdg.ffmpeg.MediaFile;
import com.brilaro.wdg.ffmpeg.MediaOutput;
import com.brilaro.wdg.ffmpeg.VideoStream;

/**
 * This class MUST be and IS also implemented within native code
 */
public class MediaOutputImpl implements MediaOutput {
    /**
     * Native output handle; 0 means none, and the constructor treats 0 as failure.
     */
    private long myPointer;
    /**
     * Set after the first successful header write, so headers are written once per output.
     */
    private boolean myHeadersWritten = false;

    public MediaOutputImpl(ContainerFormat containerFormat, String filename) throws Exception {
        myPointer = createMediaOutput(containerFormat, filename);
        if (myPointer == 0) {
            throw new Exception("Media output creation failed");
        }
    }

    @Override
    public VideoStream addVideoStream(VideoCodec codec, int dstWidth, int dstHeight, int fps, int rotation, int aspectNum, int aspectDen, String[] options) throws Exception {
        // The native signature orders arguments differently, with options before aspect ratio and
        // rotation last; the codec goes by its enum constant name.
        VideoStream raw = addVideoStream(codec.name(), dstWidth, dstHeight, fps, options, aspectNum, aspectDen, rotation);
        if (raw == null) {
            throw new Exception("Adding stream failed (for some reason)");
        }
        return raw;
    }

    @Override
    public VideoStream addVideoStream(VideoCodec codec, int dstWidth, int dstHeight, int fps, int rotation) throws Exception {
        return addVideoStream(codec, dstWidth, dstHeight, fps, rotation, 0, 1);
    }

    @Override
    public VideoStream addVideoStream(VideoCodec codec, int dstWidth, int dstHeight, int fps, int rotation, int aspectNum, int aspectDen) throws Exception {
        // Default bitrate pairs of average 2m, minimum 1m and maximum 8m, in the same name/value
        // layout the recoder builds.
        String[] options = new String[]{"b", "2m", "minrate", "1m", "maxrate", "8m"};
        return addVideoStream(codec, dstWidth, dstHeight, fps, rotation, aspectNum, aspectDen, options);
    }

    @Override
    public VideoStream addVideoStreamCopy(MediaFile fromMediaFile, int streamIndex) throws Exception {

        // Rejects any stream that is not video, including a null lookup result, since instanceof
        // is false for null.
        com.brilaro.wdg.ffmpeg.DataStream src = fromMediaFile.getStream(streamIndex);
        if (!(src instanceof VideoStream)) {
            throw new Exception("Not a video stream");
        }
        return addVideoStreamCopy((VideoStream) src);
    }

    private native VideoStream addVideoStream(String codecName, int width, int height, int fps, String[] options, int aspectNum, int aspectDen, int rotation);

    private native VideoDataStream addVideoStreamCopy(VideoStream src);


    /**
     * A null result from the native call becomes an exception, so callers never receive a null
     * stream.
     */
    public AudioStream addAudioStream(AudioCodec codec, int channels, int sampleRate, String[] options) throws Exception {
        // Channels and sample rate are passed in the order the native method declares them.
        AudioStream stream = addAudioStream(codec.name(), channels, sampleRate, options);
        if (stream == null) {
            throw new Exception("Adding audio-stream failed");
        }
        return stream;
    }

    @Override
    public AudioStream addAudioStream(AudioCodec codec, int channels, int samplerate) throws Exception {
        return addAudioStream(codec, channels, samplerate, null);
    }

    @Override
    public AudioStream addAudioStreamCopy(MediaFile fromMediaFile, int index) {
        return null;
    }

    @Override
    public void feedVideoFrame(MediaFile fromMediaFile, int streamIndex) throws Exception {
        // The recoder adds all its streams before the first feed reaches this point.
        if (!myHeadersWritten) {
            if (WriteGlobalHeaders() < 0) throw new Exception("Writing headers failed!");
            myHeadersWritten = true;
        }
        // Native calls signal failure with a negative result.
        if (FeedVideoFrame(fromMediaFile, streamIndex) < 0) {
            throw new Exception("Feeding video frame failed!");
        }
    }

    @Override
    public void feedAudioFrame(MediaFile fromMediaFile, int streamIndex) throws Exception {
        if (!myHeadersWritten) {
            if (WriteGlobalHeaders() < 0) throw new Exception("Writing headers failed!");
            myHeadersWritten = true;
        }
        if (FeedAudioFrame(fromMediaFile, streamIndex) < 0) {
            throw new Exception("Feeding audio frame failed!");
        }
    }

    @Override
    public com.brilaro.wdg.ffmpeg.DataStream addStreamCopy(MediaFile file, int index) throws Exception {
        // Dispatch goes by the concrete wrapper class, and the stream's own index is passed on.
        com.brilaro.wdg.ffmpeg.DataStream inputStream = file.getStream(index);
        if (inputStream == null)
            throw new Exception("Stream-index out of range");

        if (inputStream instanceof VideoDataStream) {
            return addVideoStreamCopy(file, inputStream.getIndex());
        } else if (inputStream instanceof AudioDataStream) {
            return addAudioStreamCopy(file, inputStream.getIndex());
        } else {
            throw new Exception("Stream is of unhandled type (neither Audio nor Video)");
        }
    }

    /**
     * Garbage collection releases the native handle while it is still nonzero.
     */
    @Override
    protected void finalize() {
        if (myPointer != 0) {
            destroy();
        }
        myPointer = 0;
    }

    @Override
    public void finalizeWriting() throws Exception {
        // Writes the trailer only; the native handle stays allocated until destroy.
        if (WriteGlobalTrailer() < 0) throw new Exception("Writing trailer failed!");
    }

    private native int WriteGlobalHeaders();

    private native int WriteGlobalTrailer();

    private native int FeedAudioFrame(MediaFile fromMediaFile, int index);

    private native int FeedVideoFrame(MediaFile fromMediaFile, int index);

    private native AudioStream addAudioStream(String codecName, int channels, int samplerate, String[] options);

    protected static native long createMediaOutput(MediaOutput.ContainerFormat containerFormat, String filename);

    public native void destroy();
}
