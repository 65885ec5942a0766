/*
 * Java proxy for a Go-side map from String keys to Box values. Every operation is native on the
 * object behind refnum. Keys come back as a StrSlice and values as a Slice, and a set of typed
 * getters skips the Box step.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

/**
 * StrMap is a strongly typed map where keys are strings and boxed values can be any universal value.
 */
public final class StrMap implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    StrMap(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public StrMap() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    

    public native void put(String key, Box value);
    

    public native Box get(String key);
    

    public native boolean has(String key);
    

    public native void delete(String key);
    

    public native StrSlice keys();
    

    public native Slice values();
    

    public native long len();
    

    public native Box box();
    

    /**
     * These getters return the value under key as String, int, long or a nested StrMap, instead of
     * a Box that the caller would have to unwrap.
     */
    public native String string(String key);
    

    public native int int32(String key);
    

    public native long int64(String key);
    

    public native StrMap strMap(String key);
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof StrMap)) {
            return false;
        }
        StrMap that = (StrMap)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    /**
     * Prints only StrMap{}, since the map contents stay on the Go side.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("StrMap").append("{");
        b.append("}");
        return b.toString();
    }
}
