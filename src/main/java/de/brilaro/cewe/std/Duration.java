package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

/**
 * A Duration represents the elapsed time between two instants
 * as an int64 nanosecond count. The representation limits the
 * largest representable duration to approximately 290 years.
 */
public final class Duration implements Seq.Proxy {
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
     * Seconds as a double, e.g. 1.5 for one and a half seconds.
     */
    public Duration(double seconds) {
        this.refnum = __NewDuration(seconds);
        Seq.trackGoRef(refnum, this);
    }

    private static native int __NewDuration(double seconds);

    /**
     * Wraps a number Go already made and starts tracking it.
     */
    Duration(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Duration)) {
            return false;
        }
        Duration that = (Duration) o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Duration").append("{");
        b.append("}");
        return b.toString();
    }
}
