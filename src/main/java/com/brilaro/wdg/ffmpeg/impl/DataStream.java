/*
 * Wraps a native stream handle and answers index, codec name, duration and frame count through
 * native calls.
 */
package com.brilaro.wdg.ffmpeg.impl;

/**
 * This class MUST be and IS also implemented within native code
 */
public class DataStream implements com.brilaro.wdg.ffmpeg.DataStream {

    /**
     * Native handle; toString prints it in hex, so 255 shows as ff.
     */
    protected long myPointer;
    // back reference set via setBackRef
    protected Object myBackref;

    /**
     * Keeps the given object reachable for as long as this wrapper is.
     */
    void setBackRef(Object backref) {
        this.myBackref = backref;
    }

    public DataStream(long wrappedPointer) {
        this.myPointer = wrappedPointer;
    }


    public String toString() {
        String ret = "Stream@" + Long.toString(myPointer, 16) + ":" + getIndex();
        ret += " codec:" + getCodecName();
        ret += " frames:" + getNumberOfFrames();
        ret += " duration:" + getDuration();
        return ret;
    }

    public native int getIndex();

    public native String getCodecName();

    public native float getDuration();

    public native long getNumberOfFrames();
}
