/*
 * Java proxy for a Go-side map whose keys and values are both Box proxies. All access is native,
 * and the keys and values can be read back as Slice proxies.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

public final class Map implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an object that already exists on the Go side. The public constructor instead allocates
     * one through __New.
     */
    Map(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Map() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    

    public native void put(Box key, Box value);
    

    public native Box get(Box key);
    

    public native boolean has(Box key);
    

    public native void delete(Box key);
    

    public native Slice keys();
    

    public native Slice values();
    

    public native long len();
    

    public native Box box();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Map)) {
            return false;
        }
        Map that = (Map)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        // Prints only Map{}, because no contents are fetched from the Go side.
        StringBuilder b = new StringBuilder();
        b.append("Map").append("{");
        b.append("}");
        return b.toString();
    }
}
