/*
 * Java front end to the native image decoder and encoder. The static block loads the required
 * native libraries before any call. The decode and mime-type overloads take a NativeInput, an
 * InputStream or a File, check the argument where they can, replace null options with defaults and
 * hand off to a native method. The InputStream variants wrap the stream without taking ownership,
 * so the caller still closes it. encode writes a Bitmap as JPEG, PNG or WEBP with a quality from 0
 * to 100.
 */
package de.brilaro.image_decoder;

import android.graphics.Bitmap;

import de.brilaro.android_native.poco_foundationLoader;
import de.brilaro.android_native.wdyImageDecoderLoader;
import de.brilaro.android_native.wdyJniLoader;
import de.brilaro.android_native.wdyNdkSupportLoader;
import de.brilaro.io_binding.InputStreamDelegate;
import de.brilaro.io_binding.MemBuffer;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.io_binding.NativeOutput;
import de.brilaro.sohandler.SoContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDecoder {
	
    public enum ImageType {

        JPEG("image/jpeg"), 
        PNG("image/png"),
        WEBP("image/webp");

        /**
         * This MIME string is what nativeEncode receives to choose the output format.
         */
        String mime;

        ImageType(String mime) {
            this.mime = mime;
        }

        public String getMime() {
            return mime;
        }

    }

    static {
		wdyImageDecoderLoader.load();
		poco_foundationLoader.load();
		wdyJniLoader.load();
		wdyNdkSupportLoader.load();
        SoContext.loadJNI("libwdyImageDecoderJni.so");
    }

    /**
     * Has no body; calling it only triggers the static block above, which is how ExifData loads
     * these libraries by reflection.
     */
    static void init(){}

    /**
     * Reads the whole stream into a native MemBuffer in 1 MiB chunks until read returns -1, then
     * wraps the buffer as a NativeInput; a short write or any IOException is rethrown as a
     * RuntimeException, and the stream is left open.
     */
    private static NativeInput copyToNative(InputStream is){
        try{
            int defaultBufSize = 1024*1024;
            byte[] buf = new byte[defaultBufSize];
            MemBuffer mb = new MemBuffer();

            do {
                int n = is.read(buf);
                if(n < 0){
                    break;
                }
                int w = mb.write(buf,n);
                if (w != n) throw new IOException("short write");
            } while(true);

            return new NativeInput(mb);
        }catch(IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Determines the mime type of the given data.
     */
    public static String determineMimeType(NativeInput in) {
        // A zero shared pointer means the input has no native object behind it, so the call is
        // rejected before it reaches native code.
        if(in==null || in.getSharedPtr() == 0){
            throw new IllegalArgumentException();
        }

        return nativeDetermineMimeType(in);
    }

    public static String determineMimeType(InputStream in) {
        if(in == null){
            throw new IllegalArgumentException();
        }

        // Passing false means the delegate does not own the caller's stream, so closing the native
        // side will not close it.
        NativeInput nin = new NativeInput(in,false);


        return nativeDetermineMimeType(nin);
    }

    private native static String nativeDetermineMimeType(NativeInput in);

    /**
     * Decodes the given data. Default options are used if opts is null.
     */
    public static DecoderOutput decode(NativeInput in,DecoderOptions opts) {
        if(in==null || in.getSharedPtr() == 0) {
            throw new IllegalArgumentException();
        }

        if (opts == null) {
            opts = new DecoderOptions();
        }

        return nativeDecode(in,opts);
    }

    public static DecoderOutput decode(InputStream in,DecoderOptions opts) {
        if(in == null){
            throw new IllegalArgumentException();
        }

        // The delegate is created without ownership, so releasing nin in the finally block frees
        // only the native input and leaves the caller's stream open, even if decoding throws.
        NativeInput nin = new NativeInput(new InputStreamDelegate(in,false));
        try{
        if (opts == null) {
            opts = new DecoderOptions();
        }

            return nativeDecode(nin,opts);
        }finally {
            nin.release();
        }
    }

    public static DecoderOutput decode(File in, DecoderOptions opts) {

        if (opts == null) {
            opts = new DecoderOptions();
        }

        // The native side opens the file itself by absolute path; in is not null-checked, so a
        // null File fails with a NullPointerException here.
        return nativeDecodeFile(in.getAbsolutePath(), opts);
    }

    /**
     * Encodes the bitmap to the given output
     *
     * @param bmp  cannot be null
     * @param out  cannot be null
     * @param type cannot be null
     * @param q    must be [0..100]
     */
    public static void encode(Bitmap bmp, NativeOutput out, ImageType type, int q) {
        // All arguments are checked before the native call; q outside 0 to 100, for example 101,
        // or an output without a native object, throws IllegalArgumentException.
        if (bmp == null || out == null || type == null || q < 0 || q > 100 || out.getSharedPtr() == 0) {
            throw new IllegalArgumentException();
        }

        nativeEncode(bmp, out, type.getMime(), q);
    }

    public static void encode(Bitmap bmp, OutputStream out, ImageType type, int q) {
        // With closeWithClose false, try-with-resources closes only the native binding and leaves
        // out open for the caller.
        try (NativeOutput nativeOutput = new NativeOutput(out,/*close with close*/false)) {
            encode(bmp, nativeOutput, type, q);
        }
    }

    private static native DecoderOutput nativeDecodeFile(String filepath, DecoderOptions opts);

    private static native void nativeEncode(Bitmap bmp, NativeOutput out, String mimeType, int q);

    private static native DecoderOutput nativeDecode(NativeInput in, DecoderOptions opts);


}
