/*
 * Native font object built from an InputStream and an id. The stream is wrapped in NativeInput,
 * loaded through reflection, and the wrapper's shared pointer is passed to the native create. The
 * wrapper is closed by try-with-resources as soon as create returns or throws.
 */
package de.brilaro.bellerophonjni.api;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Objects;

public class RawFont extends JNIObject implements Closeable {
    static {
        StaticInit.load();
    }

    private native void create(long nativeInput, String id);

    public RawFont(InputStream raw, String id) throws IOException {
    	Objects.requireNonNull(raw);
        try {        	
	        // Reflection failures, such as a missing class or constructor, are rethrown as
	        // unchecked RuntimeException. IOException from closing the wrapper propagates as
	        // declared.
	        Class<?> nativeInputClass = Class.forName("de.brilaro.io_binding.NativeInput");
			Constructor<?> ctor = nativeInputClass.getDeclaredConstructor(InputStream.class);
			Method getSharedPtrM = nativeInputClass.getMethod("getSharedPtr");
			try (Closeable input = (Closeable) ctor.newInstance(raw)) {
	        	// getSharedPtr's result is unboxed from Long, so a null return would throw
	        	// NullPointerException here.
	        	long f = (Long) getSharedPtrM.invoke(input);
	        	create(f, id);
			}			
        } catch (ReflectiveOperationException e) {
        	throw new RuntimeException(e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public native void close();

    public native String id();
}
