/*
 * Java handle for a native input image that exposes its width and height. Only native code can
 * create it, since the constructor is private. Finalization decrements the shared live counter and
 * frees the native side through delete.
 */
package de.brilaro.grendel.integration;

import de.brilaro.jni.JNIObject;

import java.util.concurrent.atomic.AtomicInteger;

public class Input extends JNIObject
{
    public static AtomicInteger sLiveInputs = new AtomicInteger();

    /**
     * Must not created manually
     */
    private Input()
    {
        sLiveInputs.incrementAndGet();
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            sLiveInputs.decrementAndGet();
            // Runs inside try so that super.finalize still executes if the native delete throws.
            delete();
        }
        finally
        {
            super.finalize();
        }
    }

    public native int getWidth();

    public native int getHeight();

    public native void delete();
}
