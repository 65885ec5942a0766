/*
 * Java handle to a native object identified by an int refnum. The no-argument constructor gets a
 * fresh refnum from __New, and the package-private one wraps an existing refnum; both register the
 * handle with Seq.trackGoRef. close and string run natively, and toString returns string().
 */
package de.brilaro.cewe.vfs;

import go.Seq;

import java.util.Arrays;

public final class Synology implements Seq.Proxy {
	static {
		Vfs.touch();
		// Touch libraries to initialize in the correct order
	}

	private final int refnum;

	@Override
	public final int incRefnum() {
		Seq.incGoRef(refnum, this);
		return refnum;
	}

	Synology(int refnum) {
		this.refnum = refnum;
		Seq.trackGoRef(refnum, this);
	}

	public Synology() {
		this.refnum = __New();
		Seq.trackGoRef(refnum, this);
	}

	/**
	 * Any two Synology instances compare equal, and hashCode hashes an empty array, so it gives
	 * one fixed value for all instances, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Synology)) {
			return false;
		}
		Synology that = (Synology) o;

		return true;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[]{});
	}

	@Override
	public String toString() {
		return string();
	}

	private static native int __New();

	public native void close() throws Exception;

	public native String string();
}
