package com.brilaro.acvlib;

import java.io.Closeable;
import java.nio.ByteBuffer;

/**
 * <p>Instances of this class represent an .acv color effect which can be used to perform
 * color changes upon a source pixel image.</p>
 * <p>By using the {@link #ACVEffect(ACVEffect)} copy constructor, every thread can work
 * on its own instance.</p>
 */
public class ACVEffect implements Closeable {
    static {
        // The native library must be loaded before any native method of this class is called, so
        // it is loaded once when the class initialises.
        System.loadLibrary("acvlib");
    }

    /**
     * Handle into native memory owned by this instance; it is zero after close and must not be
     * passed to native code then.
     */
    private long pointer; //ACVColorProfile*
    private boolean destroyed;
    private GrayScaleConvertMethod method;
    private ColorFormat format;

    public enum GrayScaleConvertMethod {
        Lightness,
        Average,
        Luminosity,
    }

    public enum ColorFormat {
        R8G8B8,
        R8G8B8A8, //!< the default
    }

    /**
     * Bundles the given data along with some defaults (GrayScaleConvertMethod = Average,
     * ColorFormat = R8G8B8A8)
     * @param acvConfigurationFileData
     */
    public ACVEffect(byte[] acvConfigurationFileData) {
        pointer = readACV(acvConfigurationFileData);
        destroyed = false;
        method = GrayScaleConvertMethod.Average;
        format = ColorFormat.R8G8B8A8;
    }

    /**
     * Copies the internal structures of the given instance, copies the currently selected method
     * and format, too.
     * @param other
     */
    public ACVEffect(ACVEffect other) {
        // Copying a closed instance would hand a zeroed handle to native code, so it is rejected
        // up front.
        if (other.destroyed) {
            throw new IllegalStateException("ACVEffect already destroyed!");
        }

        pointer = copyACV(other.pointer);
        destroyed = false;
        method = other.method;
        format = other.format;
    }

    /**
     * Scales the effect only. It does not affect the {@link GrayScaleConvertMethod}.
     * @param scale
     */
    public void scaleEffect(float scale) {
        if (destroyed) {
            throw new IllegalStateException("ACVEffect already destroyed!");
        }
        scale(scale);
    }

    /**
     * Configures the GrayScaleConvertMethod. The default is {@link GrayScaleConvertMethod#Average}.
     * @param method
     */
    public void setGrayscaleConvertMethod(GrayScaleConvertMethod method) {
        this.method = method;
    }

    public void setColorFormat(ColorFormat format) {
        this.format = format;
    }

    /**
     * Given a 32bit rgb(a) raw input data, applies the effect engine and writes the result
     * into the output buffer. Both buffers must have the same capacity.
     *
     * @param src
     * @param dst
     */
    public void apply(ByteBuffer src, ByteBuffer dst) {
        if (destroyed) {
            throw new IllegalStateException("ACVEffect already destroyed!");
        }

        // On a size mismatch nothing is written to dst and no exception is thrown; callers only
        // see a message on stderr.
        if (dst.capacity() != src.capacity()){
            System.err.println("dst.capacity() != src.capacity()");
            return;
        }

        // The native id is mapped explicitly rather than taken from ordinal(). Declaration order
        // is Lightness, Average, Luminosity, but native expects Average=0, Luminosity=1,
        // Lightness=2.
        int mid = 0;
        switch (method) {
            case Average:
                mid = 0;
                break;
            case Luminosity:
                mid=1;
                break;
            case Lightness:
                mid=2;
                break;
        }

        // Only R8G8B8A8 maps to 0; every other format maps to 1.
        int fid = format == ColorFormat.R8G8B8A8 ? 0 : 1;
        applyEffect(src, dst,src.capacity(),dst.capacity(),mid,fid);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close(); //delegate as a safety net if someone forgets
    }

    /**
     * Destroys the resources. It is OK to call close multiple times.
     */
    @Override
    public void close() {
        // The flag makes repeated close calls, including the one from finalize, release native
        // memory only once.
        if (destroyed == false) {
            destroyACV();
            destroyed = true;
            pointer = 0L;
        }

    }

    /////////////////// native stuff
    private native long readACV(byte[] acvConfigurationFileData);

    private native void applyEffect(ByteBuffer src, ByteBuffer dst, long srcCap, long dstCap, int mid, int fid);

    private native long copyACV(long srcPointer);

    private native void scale(float scale);

    private native void destroyACV();


}
