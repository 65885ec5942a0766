/*
 * Mutable long holder usable as a Number; add changes the value in place and returns this, so
 * calls chain.
 */
package de.brilaro.core.lang;

public final class RefLong extends Number {
	private long mValue;

	public RefLong() {
	}

	public RefLong(long val) {
		mValue = val;
	}

	public void set(long value) {
		this.mValue = value;
	}

	public long get() {
		return mValue;
	}

	@Override
	public int intValue() {
		// Narrowing keeps only the low 32 bits, e.g. 4294967297 becomes 1.
		return (int) mValue;
	}

	@Override
	public long longValue() {
		return mValue;
	}

	@Override
	public float floatValue() {
		return mValue;
	}

	@Override
	public double doubleValue() {
		return mValue;
	}
	
	public RefLong add(long val){
		mValue += val;
		return this;
	}

	@Override
	public String toString() {
		return Long.toString(mValue);
	}
}
