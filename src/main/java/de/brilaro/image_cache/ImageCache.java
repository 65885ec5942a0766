package de.brilaro.image_cache;

import android.content.Context;
import android.graphics.Bitmap;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.android_native.wdyImageCacheLoader;
import de.brilaro.android_native.wdyVutJavaLoader;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.sohandler.SoContext;

import java.io.File;

/**
 * Native image cache stored in the app's cache directory.
 */
public class ImageCache {
    static {
        // Native libraries load in dependency order before the JNI bridge, so the bridge's symbols
        // resolve when it is loaded.
        wdyVutJavaLoader.load();
        wdyImageCacheLoader.load();
        SoContext.loadJNI("libwdyImageCacheJni.so");
    }

    /**
     * Supplies image data and metadata to the native cache.
     */
    public interface DataAccessor {
        /**
         * Return some input to get access of the fitting image blob.
         */
        NativeInput open(String iid, int w, int h);

        boolean cacheOriginal(String iid);

        /**
         * Returns the original size for the given iid.
         */
        vec2i originalSize(String iid);

        long timestamp(String iid);
    }

    public enum SliceGravity {
        START, MID, END, NONE
    }

    /**
     * Returns the image from the native cache without slicing.
     */
    public static Bitmap meetImage(DataAccessor dataAccessor, String iid, int w, int h, long timeout){
        // waits until a running init has finished
        synchronized (ImageCache.class){}
        // The empty synchronized block above blocks while the init thread holds the class lock, so
        // this call never reaches the native cache mid-initialisation.
        return nativeMeetImage(dataAccessor,iid,w,h,timeout);
    }

    /**
     * Slices with MID gravity in both directions.
     */
    public static Bitmap sliceImage(DataAccessor dataAccessor, String iid, int w, int h, long timeout){
        return sliceImage(dataAccessor,iid,w,h,SliceGravity.MID,SliceGravity.MID,timeout);
    }

    /**
     * Slices with the given horizontal and vertical gravity.
     */
    public static Bitmap sliceImage(DataAccessor dataAccessor, String iid, int w, int h, SliceGravity hGravity, SliceGravity vGravity, long timeout){
        // waits until a running init has finished
        synchronized (ImageCache.class){}
        // Gravity crosses JNI as its ordinal, so reordering SliceGravity constants changes what
        // native code receives.
        return nativeSliceImage(dataAccessor,iid,w,h,hGravity.ordinal(),vGravity.ordinal(),timeout);
    }

    public static void purge(long age){
        // Holding the class lock keeps init and other purges out while this runs; the inner block
        // re-enters the same monitor and adds nothing.
        synchronized (ImageCache.class) {
            synchronized (ImageCache.class) {
                nativePurge(age);
            }
        }
    }

    public static void purge(String pathRegex, long age){
        // waits until a running init has finished
        synchronized (ImageCache.class){}
        // Unlike purge(long), the lock is released before the native call, so this can run
        // alongside meet, slice or another purge.
        nativePurgePath(pathRegex,age);
    }

    /**
     * Initializes the native cache on a background thread and returns once that thread holds the class lock.
     */
    public static void init(Context ctx){
        final Object lock = new Object();
        // The lock is held before the thread starts, so its notifyAll cannot fire before this
        // thread is in wait() and be lost.
        synchronized (lock){

            Thread t = new Thread(()->{
                synchronized (ImageCache.class){
                    // Notifying only after taking the class lock guarantees that any caller of
                    // meet, slice or purge after init returns blocks until the native init
                    // finishes.
                    synchronized (lock){lock.notifyAll();}
                    File dir = new File(ctx.getCacheDir(),"wdy-image-cache");
                    // mkdirs returns false when the directory already exists, so only a missing
                    // non-directory counts as failure; the exception ends the init thread, not the
                    // caller.
                    if(!dir.mkdirs() && !dir.isDirectory()){
                        throw new RuntimeException("cannot create "+dir.getAbsolutePath());
                    }
                    init(dir.getAbsolutePath());
                }
            });
            t.start();



            try {
                // An interrupt returns from init early, before the init thread is guaranteed to
                // hold the class lock.
                lock.wait();
            } catch (InterruptedException e) {

            }
        }


    }

    private native static void init(String filesystemDir);


    private static native Bitmap nativeMeetImage(DataAccessor dataAccessor,String iid, int w, int h, long timeout);

    private static native Bitmap nativeSliceImage(DataAccessor dataAccessor, String iid, int w, int h, int hGravity, int vGravity,long timeout);

    private native static void nativePurge(long age);

    private native static void nativePurgePath(String pathRegex, long age);

}
