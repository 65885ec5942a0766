/*
 * Reads brushes from encoded bytes through a native decoder addressed by handle. A constructor
 * gives a buffer to nativeInitialize. decodeNextBrush asks the native side for a brush, and the
 * getters query the same handle for textures, spacing, scattering, fill size, blend and rotation
 * modes and fill randomization. Textures come back as native byte buffers, which are copied into
 * arrays and decoded into Bitmaps. The native object lives until finalize releases it.
 */
package com.renreria.ink.serialization;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renreria.ink.WILLException;
import com.renreria.ink.WILLLoader;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.rasterization.RotationMode;
import com.renreria.ink.utils.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BrushDecoder {
    
    private final static Logger logger = new Logger(com.renreria.ink.serialization.BrushDecoder.class, true);
    
    /**
     * Address of the native decoder; finalize sets it to 0 once the native object is released.
     */
    public long handle;
    
    /**
     * Passes the buffer's limit as the size; the position is not read or changed here.
     */
    public BrushDecoder(ByteBuffer buffer) {
        handle = nativeInitialize(buffer, buffer.limit());
    }

    /**
     * For example, position 10, limit 100 and sizeInBytes 40 pass the check (90 >= 40), so the
     * decoder gets bytes 10 to 49 and the caller's buffer moves to 50; a sizeInBytes of 95 throws.
     */
    public BrushDecoder(ByteBuffer buffer, int sizeInBytes) {
        if(buffer.limit() - buffer.position() < sizeInBytes){
            throw new WILLException("Invalid buffer limit.");
        }
        // slice() starts at the current position and shares the content, so limiting sliced to
        // sizeInBytes bounds the decoder while the caller's buffer is moved past those bytes for
        // its next read.
        ByteBuffer sliced = buffer.slice();
        ((Buffer) sliced).limit(sizeInBytes);
        ((Buffer) buffer).position(buffer.position() + sizeInBytes);
        
        handle = nativeInitialize(sliced, sliced.limit());
    }
    
    /**
     * Returns the native decoder's boolean result; the getters below read from the same handle.
     */
    public boolean decodeNextBrush() {
        return nativeDecodeBrush(handle);
    }
    
    /**
     * @param index of the texture to be returned
     * @return Bitmap of the shape texture at the provided index
     */
    public Bitmap getShapeTexture(int index){
        // The native buffer is copied into an array sized by its capacity because BitmapFactory
        // decodes from a byte array; decodeByteArray returns null when the bytes are not an image
        // it can decode.
        ByteBuffer buff = nativeGetShapeTexture(handle, index);
        byte[] array = new byte[buff.capacity()];
        buff.get(array);
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }
    
    /**
     * @return total number of shape textures
     */
    public int getShapeTexturesCount(){
        return nativeGetShapeTexturesCount(handle);
    }
    
    /**
     * @param index of the texture to be returned
     * @return Bitmap of the fill texture at the provided index
     */
    public Bitmap getFillTexture(int index){
        // Same copy-and-decode path as getShapeTexture, using the fill texture at index.
        ByteBuffer buff = nativeGetFillTexture(handle, index);
        byte[] array = new byte[buff.capacity()];
        buff.get(array);
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }
    
    /**
     * @return total number of fill textures
     */
    public int getFillTexturesCount(){
        return nativeGetFillTexturesCount(handle);
    }
    
    /**
     * @return scattering amount
     */
    public float getScattering(){
        return nativeGetScattering(handle);
    }
    
    /**
     * @return the spacing amount
     */
    public float getSpacing(){
        return nativeGetSpacing(handle);
    }

    /**
     * @return the fill texture width
     */
    public float getFillTextureWidth(){
        return nativeGetFillWidth(handle);
    }
    
    /**
     * @return the fill texture height
     */
    public float getFillTextureHeight(){
        return nativeGetFillHeight(handle);
    }

    /**
     * @return the blending mode
     */
    public BlendMode getBlendMode() {
        // The native byte is turned into an enum by BlendMode.fromByte; getRotationMode below does
        // the same with RotationMode.fromByte.
        return BlendMode.fromByte(nativeGetBlendMode(handle));
    }
    
    /**
     * @return the rotation mode
     */
    public RotationMode getRotationMode(){
        return RotationMode.fromByte(nativeGetRotationMode(handle));
    }
    
    /**
     * @return true if fill should be randomized
     */
    public boolean shouldRandomizeFill(){
        return nativeGetRandomizeFill(handle);
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            // Zeroing handle after release means a repeated call does not free the native object a
            // second time; super.finalize runs in finally even if the release throws.
            if (handle != 0) {
                nativeFinalize(handle);
                handle = 0;
            }
        } finally {
            super.finalize();
        }
    }
    
    private native long nativeInitialize(ByteBuffer data, int sizeInBytes);
    private native void nativeFinalize(long jniObject);
    private native boolean nativeDecodeBrush(long jniObject);
    private native int nativeGetShapeTexturesCount(long jniObject);
    private native ByteBuffer nativeGetShapeTexture(long jniObject, int index);
    private native int nativeGetFillTexturesCount(long jniObject);
    private native ByteBuffer nativeGetFillTexture(long jniObject, int index);
    private native float nativeGetScattering(long jniObject);
    private native float nativeGetSpacing(long jniObject);
    private native float nativeGetFillWidth(long jniObject);
    private native float nativeGetFillHeight(long jniObject);
    private native byte nativeGetBlendMode(long jniObject);
    private native byte nativeGetRotationMode(long jniObject);
    private native boolean nativeGetRandomizeFill(long jniObject);
    
    static{
        WILLLoader.loadLibrary();
    }

}
