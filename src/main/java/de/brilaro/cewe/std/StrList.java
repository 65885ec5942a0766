/*
 * Java proxy for a Go-side list of strings, shaped like List but taking and returning String
 * directly instead of Box. Elements are addressed by long index. slice yields a StrSlice, and box
 * wraps the list as a Box.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

/**
 * StrList is a strongly typed list of strings.
 */
public final class StrList implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    /**
     * Registers one more Go-side reference for this proxy and hands back its unchanging refnum.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    StrList(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public StrList() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Creates the Go-side list. The public constructor then ties it to this proxy with
     * Seq.trackGoRef.
     */
    private static native int __New();
    

    public native long len();
    

    public native void add(String v);
    

    public native void clear();
    

    public native String get(long i);
    

    public native boolean remove(long idx);
    

    public native boolean set(long idx, String v);
    

    public native StrSlice slice();
    

    public native Box box();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof StrList)) {
            return false;
        }
        StrList that = (StrList)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("StrList").append("{");
        b.append("}");
        return b.toString();
    }
}
