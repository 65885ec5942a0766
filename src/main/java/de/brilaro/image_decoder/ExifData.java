/*
 * Wraps a native EXIF record: the constructors create the native instance and optionally fill it
 * from a file, a base64 string or a map of named byte chunks, and the synchronized native methods
 * then read, edit and serialise that record. Loading the class first initialises ImageDecoder, so
 * the decoder's native libraries are present before any native method here runs. close() is called
 * explicitly or from finalize.
 */
package de.brilaro.image_decoder;

import de.brilaro.jni.JNIObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * Native EXIF data wrapper.
 */
public class ExifData extends JNIObject implements AutoCloseable {
    static {
        // Invoking the package-private ImageDecoder.init() by reflection forces ImageDecoder's
        // static block, which loads the decoder and JNI libraries; any reflective failure aborts
        // class initialisation with a RuntimeException.
        try {
            Class<?> cls = Class.forName("de.brilaro.image_decoder.ImageDecoder");
            Method m = cls.getDeclaredMethod("init");
            m.setAccessible(true);
            m.invoke(cls);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static class LatLng {
        public double lat;
        public double lng;

        public LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Does not create a native instance
     */
    private ExifData(long ptrNative) {
        //nothing
    }

    /**
     * Creates an empty exif data instance
     */
    public ExifData() {
        // Allocates the native instance; each public constructor reaches this call, either
        // directly or through this().
        create();
    }

    /**
     * Creates a new exif data instance and reads data from the given image
     */
    public ExifData(File imageFile) {
        create();
        readFromFile(imageFile);
    }

    public ExifData(String jpegBase64) {
        this();
        setBase64(jpegBase64);
    }

    public ExifData(Map<String, byte[]> chunks) {
        this();
        // Each map entry becomes one native entry, added in the map's iteration order.
        for (Map.Entry<String, byte[]> e : chunks.entrySet()) {
            addEntry(e.getKey(), e.getValue());
        }
    }

    public native synchronized void addEntry(String name, byte[] data);

    public native synchronized byte[] get(String key);

    public native synchronized byte[] data();

    public native synchronized void removeEntry(String key);

    public native synchronized TreeMap<String, byte[]> asMap();

    public native synchronized Integer orientation();

    public native synchronized Double digitalZoom();

    public native synchronized Long dateTimeOriginal();

    public native synchronized ExifData.LatLng gpsCoords();

    public synchronized void writeToJpeg(File imageFile) {
        nwriteToJpeg(imageFile.getAbsolutePath());
    }

    public native synchronized String toBase64();

    public native synchronized void setBase64(String base64);

    public synchronized void readFromFile(File imageFile) {
        nreadFile(imageFile.getAbsolutePath());
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native instance when the object is collected; if close() was already
            // called explicitly, it runs a second time here.
            close();
        } finally {
            super.finalize();
        }
    }

    private synchronized native void nwriteToJpeg(String path);

    private native void create();


    private synchronized native void nreadFile(String path);

    public native synchronized void close();
}
