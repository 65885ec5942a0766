/*
 * Static entry point to native functions bound through go.Seq. The static block touches Seq, then
 * Std, then runs native _init, so both are loaded before any native method here is called.
 * proxyCallback wraps a reference number so that a Callback held on the native side can be called
 * from Java.
 */
package de.brilaro.cewe.fatlib;

import de.brilaro.cewe.std.Box;
import de.brilaro.cewe.std.Std;

import go.Seq;

public abstract class Fatlib {
    static {
        Seq.touch();
        Std.touch();
        _init();
    }

    private Fatlib() {
    }

    private static native void _init();

    public static native String helloWorld();

    public static native Box newBox();

    public static native void invokeMe(Callback callback);

    /**
     * Empty on purpose: calling it forces this class to load and so runs the static initializer.
     */
    public static void touch() {
    }

    private static final class proxyCallback implements Seq.Proxy, Callback {
        private final int refnum;

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyCallback(int ref) {
            this.refnum = ref;
            // Registers this proxy with Seq under refnum as soon as it is built.
            Seq.trackGoRef(refnum, this);
        }

        public native void doStuff();
    }
}
