/*
 * Java proxy for a Go-side list of Box values, reached through the refnum registered with Seq. All
 * list work happens in native calls that address elements by long index. slice and box return
 * further proxies over the same Go data.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

public final class List implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    /**
     * Adds a Go-side reference for this proxy via Seq.incGoRef and returns the refnum, which stays
     * fixed after construction.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    List(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public List() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    

    public native long len();
    

    public native void add(Box v);
    

    public native void clear();
    

    public native Box get(long i);
    

    public native boolean remove(long idx);
    

    public native boolean set(long idx, Box v);
    

    public native Slice slice();
    

    public native Box box();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof List)) {
            return false;
        }
        List that = (List)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("List").append("{");
        b.append("}");
        return b.toString();
    }
}
