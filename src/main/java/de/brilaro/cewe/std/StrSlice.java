/*
 * Read-only Java proxy for a Go-side sequence of strings, such as the one StrList.slice or
 * StrStrMap.keys returns. Only its length and indexed string access are exposed.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

/**
 * StrSlice is a strongly typed slice of string values.
 */
public final class StrSlice implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    StrSlice(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public StrSlice() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    

    /**
     * Declares Exception, unlike StrList.get, so every caller has to handle a failed read.
     */
    public native String get(long i) throws Exception;
    

    public native long len();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof StrSlice)) {
            return false;
        }
        StrSlice that = (StrSlice)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("StrSlice").append("{");
        b.append("}");
        return b.toString();
    }
}
