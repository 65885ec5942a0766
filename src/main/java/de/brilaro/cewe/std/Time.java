/*
 * Opaque Java proxy for a Go-side time value that exposes no accessors of its own. Instances are
 * held and passed to native calls such as Std.withDeadline.
 */
package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

public final class Time implements Seq.Proxy {
    static {
        Std.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Time(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Allocates a new Go-side value through __New. Std.now and Std.unix return Time instances as
     * well.
     */
    public Time() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Time)) {
            return false;
        }
        Time that = (Time)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Time").append("{");
        b.append("}");
        return b.toString();
    }
}
