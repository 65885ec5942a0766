package io;

/**
 * A progress event which covers the number of bytes.
 */
public final class ByteProgress {
	private final long delta;
	private final long max;
	private final long current;
	
	/**
	 * max of -1 means unknown and is kept. Otherwise max is raised to current, so current never
	 * exceeds a known max.
	 */
	private ByteProgress(final long delta, final long current, final long max) {
		this.delta = delta;
		this.current = current;
		
		//raise max to current, unless max is unknown (-1)
		if (current > max && max != -1)
			this.max = current;
		else
			this.max = max;
	}
	
	public static ByteProgress create(final long max) {
		return new ByteProgress(0, 0, max);
	}
	
	public static ByteProgress create(final long delta, final long current, final long max) {
		return new ByteProgress(delta, current, max);
	}
	
	/**
	 * Example: base current 100, max 50, delta 20 gives current 120 and max 120.
	 */
	public static ByteProgress create(final ByteProgress base, final long delta) {
		return create(delta, base.getCurrent() + delta, base.getMax());
	}
	
	public ByteProgress transfer(final long delta) {
		return create(this, delta);
	}
	
	/**
	 * @return the current number of bytes processed
	 */
	public long getCurrent() {
		return this.current;
	}
	
	/**
	 * @return The number of bytes the progress is currently max supposed to be.
	 * -1 returns, if the number is not (yet) known.
	 */
	public long getMax() {
		return this.max;
	}
	
	/**
	 * May be used to track progress deltas internally.
	 * @return a negative or positive delta, telling how many bytes were added 
	 * or removed from the current number of bytes
	 */
	public long getDelta() {
		return this.delta;
	}
	
	/**
	 * @return a progress float between 0 and 1. May also return negative values, 
	 * if no maximum number of bytes is known (yet).
	 */
	public float getProgress() {
		// Unknown (-1) or zero max gives -1. Otherwise, for example, 250 of 1000 gives 0.25.
		if (this.getMax() <= 0) {
			return -1.0f;
		}
		return (float) this.getCurrent() / this.getMax();
	}
}
