/*
 * Java proxy for a Go-side map whose keys and values are both plain strings, so no Box wrapping is
 * needed. Each operation is a native call on the object behind refnum, and box wraps the whole map
 * as a Box.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

/**
 * StrStrMap is a strongly typed map where keys and values are strings.
 */
public final class StrStrMap implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    StrStrMap(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public StrStrMap() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    

    public native void put(String key, String value);
    

    public native String get(String key);
    

    public native boolean has(String key);
    

    public native void delete(String key);
    

    /**
     * Keys and values both come back as StrSlice proxies, whose get declares Exception.
     */
    public native StrSlice keys();
    

    public native StrSlice values();
    

    public native long len();
    

    public native Box box();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof StrStrMap)) {
            return false;
        }
        StrStrMap that = (StrStrMap)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        // Always prints StrStrMap{}, because no entries are read from the Go side.
        StringBuilder b = new StringBuilder();
        b.append("StrStrMap").append("{");
        b.append("}");
        return b.toString();
    }
}
