/*
 * Turns BrushData into encoded bytes through a native encoder addressed by handle. encodeBrush
 * compresses each fill and shape Bitmap to PNG bytes and passes them to the native encoder, along
 * with spacing, scattering, fill size, randomization and the byte values of the rotation and blend
 * modes. getEncodedData then copies the native result into the buffer kept in encodedDataBuffer
 * and returns it at position 0.
 */
package com.renreria.ink.serialization;

import android.graphics.Bitmap;

import com.renreria.ink.WILLLoader;
import com.renreria.ink.utils.Logger;
import com.renreria.ink.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BrushEncoder {
    
    private final static Logger logger = new Logger(BrushEncoder.class, true);
    
    /**
     * Address of the native encoder created in the constructor and released in finalize.
     */
    public long handle;
    /**
     * Passed back to Utils.reallocNativeByteBuffer on each getEncodedData call together with the
     * current encoded size.
     */
    private ByteBuffer encodedDataBuffer;
    
    public BrushEncoder() {
        handle = nativeInitialize();
    }
    
    //Conversion from Bitmap array to byte[] array
    //Each bitmap is encoded as a PNG
    private static byte[][] bitmapArrayToByte2dArray(Bitmap[] bitmaps) {
        ByteArrayOutputStream bos = null;
        byte[][] byte2dTextures = new byte[bitmaps.length][];
        // Starts at -1 and is incremented first, so the loop fills slots 0 to length-1; an empty
        // input gives an empty result.
        int i = -1;
        for(Bitmap bmp : bitmaps) {
            i++;
          
            bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte2dTextures[i] = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }  
        
        return byte2dTextures;
    }
    
    public void encodeBrush(BrushData brush ) {
        // Both getters throw a RuntimeException if brush has been recycled, so nothing reaches the
        // native encoder in that case.
        byte[][] fillTextures = bitmapArrayToByte2dArray(brush.getFillTextures());
        byte[][] shapeTextures = bitmapArrayToByte2dArray(brush.getShapeTextures());
        // The argument order must match nativeAddParticlesPaint: shape textures come first, and
        // fill textures follow the rotation byte.
        nativeAddParticlesPaint(handle,shapeTextures, brush.getSpacing(), brush.getScattering(), brush.getRotationMode().getValue(), 
                fillTextures, brush.getFillTextureWidth(), brush.getFillTextureHeight(), brush.shouldRandomizeFill(), brush.getBlendMode().getValue());
    }
    
    /**
     * Get encoded data previously added with {@link #encodeBrush}.
     *			
     * @return A ByteBuffer with the encoded data, positioned at 0.
     */
    public ByteBuffer getEncodedData() {
        int size = getEncodedDataSizeInBytes();
        encodedDataBuffer = Utils.reallocNativeByteBuffer(encodedDataBuffer, size);
        ((Buffer) encodedDataBuffer).position(0);
        
        // With nothing encoded, the copy is skipped and the buffer is returned at position 0.
        if(size > 0){
            ByteBuffer buff = nativeGetEncodedData(handle);
            ((Buffer) buff).position(0);
            encodedDataBuffer.put(buff);
            ((Buffer) encodedDataBuffer).position(0);
        }

        return encodedDataBuffer;
    }
    
    /**
     * Returns the encoded data size in bytes.
     * 
     * @return Encoded data size in bytes.
     */
    public int getEncodedDataSizeInBytes() {
        return nativeGetEncodedDataSizeInBytes(handle);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Releases the native encoder and then drops the reference to the Java-side buffer.
        nativeFinalize(handle);
        
        encodedDataBuffer = null;
    }
    
    /*
     * Native functions
     */
   private native long nativeInitialize();
   
   private native void nativeFinalize(long jniObject);
    
   private native void nativeAddParticlesPaint(long jniObject, byte[][] stampTexture, float spacing, float scattering, byte rotation, byte[][] fillArray, float fillWidth, float fillHeight, boolean randomizeFill, byte blendMode);
   
   private native ByteBuffer nativeGetEncodedData(long jniObject);
   
   private native int nativeGetEncodedDataSizeInBytes(long jniObject);

    static{
        WILLLoader.loadLibrary();
    }

}
