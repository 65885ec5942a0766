/*
 * Java proxy for a Go-side context object identified by an int refnum. An instance either wraps an
 * existing refnum through the package-private constructor or creates a new object through the
 * native __New, and both paths register the pair with Seq.trackGoRef.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

/**
 * A Context carries a deadline, cancellation signal, and other values across
 * API boundaries.
 * <p/>
 * Context's methods may be called by multiple goroutines simultaneously.
 */
public final class Context implements Seq.Proxy {
    static {
        // Std.touch() is empty, but it loads Std, whose static block runs Seq.touch() and the
        // native _init first.
        Std.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Context(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Context() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public native void cancel();

    public native Box box();

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Context)) {
            return false;
        }
        Context that = (Context) o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{});
    }

    @Override
    public String toString() {
        // Prints Context{} whatever the Go-side state, since no fields are read.
        StringBuilder b = new StringBuilder();
        b.append("Context").append("{");
        b.append("}");
        return b.toString();
    }
}
