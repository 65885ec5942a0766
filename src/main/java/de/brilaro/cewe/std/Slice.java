/*
 * Read-only Java proxy for a Go-side sequence of Box values that exposes only its length and
 * indexed access. get declares Exception, so callers must catch or rethrow it.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

public final class Slice implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Slice(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Slice() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Allocates a new Go-side object, whose refnum the public constructor registers with Seq
     * straight away.
     */
    private static native int __New();
    

    public native Box get(long i) throws Exception;
    

    public native long len();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Slice)) {
            return false;
        }
        Slice that = (Slice)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Slice").append("{");
        b.append("}");
        return b.toString();
    }
}
