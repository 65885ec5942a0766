package std.concurrent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Estimates the time of completion of a job based on a
 * the percentage of a job that has been completed and
 * the elapsed time.
 * <p />
 * An instance of {@link ProgressEstimation} can be passed
 * to all {@link Progress#publishProgress(Object)} methods
 * in the call stack to record the progress of a certain
 * job. To make the estimation more accurate callees should
 * start calling {@link #publishProgress(Float)} with the
 * lowest complexity algorithms first.
 * <pre>
 *      long time = System.currentTimeMillis();
 *      ProgressEstimation estimation = ...;
 *
 *      while (false) {
 *          // do some operation
 *
 *          // call listener that prints the time left
 *          estimation.publishProgress(0.5f);
 *      }
 * </pre>
 * The actual estimation is done by keeping track of the
 * normalized durations, i.e. the relative amount of time
 * needed to reach the next progress point. We calculate
 * the average of the median elements of that list and
 * use that time to estimate the remaining parts time.
 *
 */
public final class ProgressEstimation implements Progress<Float> {
	private final Progress<Float> mDelegate;

	/**
	 * Starts at 0, so getTimeLeft treats any progress in [0, 1] as valid; a negative published
	 * value makes it return -1 and makes toString print nothing.
	 */
	private float mLastProgress;

	/**
	 * Zero means no point has been published yet; the first publishProgress call only records the
	 * time and adds no duration.
	 */
	private long mLastProgressTime;
	private long mStarted;
	private final StringBuilder mBuffer;
	private final DecimalFormat mPercent;
	/**
	 * Caps the window of kept durations and is also the number of points isReasonable requires.
	 * Because the size check runs before the add, the list can hold up to 101 entries.
	 */
	private int mMaxTimes = 100;
	/**
	 * Each entry is milliseconds per whole unit of progress. For example, 0.1 of progress in 2000
	 * ms gives 20000.
	 */
	private List<Double> mNormalizedDurations;
	/**
	 * A reusable scratch copy that getTimeLeft sorts. The window itself stays in arrival order so
	 * the oldest entry can be dropped first.
	 */
	private List<Double> mDistribution;
	private long mPointsMeasured;

	
	/**
	 * Creates a new standalone {@link ProgressEstimation}
	 * that will only keep track of the values.
	 * 
	 * @return  an instance of {@link ProgressEstimation}
	 *          that can only be used locally
	 */
	public static ProgressEstimation createStandalone() {
		return new ProgressEstimation(new Progress<Float>() {

			@Override
			public boolean isInterrupted() {
				return false;
			}

			@Override
			public void publishProgress(Float value) {
			}
		});
	}

	private ProgressEstimation(Progress<Float> delegate) {
		mDelegate = delegate;
		mBuffer = new StringBuilder();
		mPercent = new DecimalFormat("##0.00");
		mNormalizedDurations = new ArrayList<Double>();
		mDistribution = new ArrayList<Double>();
	}
	
	/**
	 * Returns the last published progress.
	 * 
	 * @return	the last published progress
	 */
	public float getProgress() {
		return mLastProgress;
	}

	@Override
	public void publishProgress(Float value) {
		++mPointsMeasured;
		
		if (mLastProgressTime > 0) {
			long newTime = System.currentTimeMillis();
			// If the same value is published twice, this is 0 and the division below yields
			// Infinity (or NaN when no time passed). That entry then skews the average.
			double progress = value - mLastProgress;
			
			double elapsed = newTime - mLastProgressTime;
			
			mLastProgressTime = newTime;
			
			double newNormalized = (elapsed / progress);
			
			// The oldest duration is evicted so the estimate follows the recent rate rather than
			// the whole history.
			if (mNormalizedDurations.size() > mMaxTimes) {
				mNormalizedDurations.remove(0);
			}
			
			
			mNormalizedDurations.add(newNormalized);
		} else {
			mLastProgressTime = System.currentTimeMillis();
			mStarted = mLastProgressTime;
		}
		
		// The value is recorded even on the first call, so getProgress and toString show it before
		// any duration exists.
		mLastProgress = value;
		mDelegate.publishProgress(value);
	}
	

	@Override
	public boolean isInterrupted() {
		return mDelegate.isInterrupted();
	}

	/**
	 * Returns the (system) time the progress started.
	 * 
	 * @return  the system time of the first call to {@link #publishProgress(Float)}
	 *          in milliseconds
	 */
	public long getStartedAt() {
		return mStarted;
	}
	
	/**
	 * Returns the time elapsed since the first call to {@link #publishProgress(Float)}.
	 * If this method is called before the first call to {@link #publishProgress(Float)}
	 * it returns <code>0</code>.
	 * 
	 * @return the duration between the first call to
	 *         {@link #publishProgress(Float)} and now.
	 */
	public long getDuration() {
		return getStartedAt() == 0 ? 0 : System.currentTimeMillis() - getStartedAt();
	}

	/**
	 * Estimates the time left in milliseconds.
	 * 
	 * @return  the estimation in milliseconds or <code>-1</code>
	 *          if no proper estimation is possible.
	 */
	public long getTimeLeft() {
		if (mLastProgress < 0) {
			return -1;
		}
		// With a single published point there is no interval yet, so no estimate is given.
		if (mNormalizedDurations.size() == 0) {
			return -1;
		}
		
		mDistribution.clear();
		mDistribution.addAll(mNormalizedDurations);
		Collections.sort(mDistribution);
		
		// With 11 entries mid is 5, so the loop averages indices 0 to 9. Above 10 entries, the 10
		// values around the median are averaged, which damps outliers at both ends.
		int mid = mDistribution.size() / 2;
		
		double average = 0;
		double num;
		
		if (mDistribution.size() > 10) {
			for (int  i = mid - 5; i < mid + 5; i++) {
				average += mDistribution.get(i);
			}
			
			num = 10;
		} else {
			for (int  i = 0; i < mDistribution.size(); i++) {
				average += mDistribution.get(i);
			}
			
			num = mDistribution.size();
		}
		
		average /= num;
		
		// The milliseconds per unit are scaled by the remaining fraction. For example, an average
		// of 20000 at progress 0.75 gives 5000 ms.
		return Math.round(average * (1.0f - mLastProgress));
	}
	
	/**
	 * Returns <code>true</code> if we can (should) make a reasonable
	 * estimation.
	 * 
	 * @return	<code>true</code> if we can make a reasonable
	 * 			estimation, <code>false</code> otherwise
	 */
	public boolean isReasonable() {
		// The estimate is shown only after more than mMaxTimes points and 10 seconds of runtime,
		// so early noisy rates are not displayed.
		return mPointsMeasured > mMaxTimes && getDuration() > 10000;
	}
	
	/**
	 * Returns the total time as String in a format of
	 * <i>%minutes:%seconds</i>. For example: <code>08:23</code>.
	 * 
	 * @return  the total duration as String
	 */
	public String toStringDuration() {
		// The shared buffer is reused, so formatting is serialized on it. Concurrent callers would
		// otherwise interleave their text.
		synchronized (mBuffer) {
			mBuffer.setLength(0);

			long elapsed = getDuration();
			long minutes = getMinutes(elapsed);

			if (minutes < 10) {
				mBuffer.append('0');
			}

			mBuffer.append(minutes);
			mBuffer.append(':');

			long secondsRest = getSecondsRest(elapsed);

			if (secondsRest < 10) {
				mBuffer.append('0');
			}

			mBuffer.append(secondsRest);

			return mBuffer.toString();
		}
	}


	@Override
	public String toString() {
		synchronized (mBuffer) {
			mBuffer.setLength(0);

			// Nothing is printed before the first publish or for negative progress. In that case
			// the result is an empty string.
			if (mPointsMeasured > 0 && mLastProgress >= 0) {
				mBuffer.append(mPercent.format(mLastProgress * 100.0f));
				mBuffer.append("% ");

				if (isReasonable()) {
					putTotal();
					mBuffer.append('/');


					// isReasonable implies at least one duration exists, so -1 is not expected
					// here from an empty window.
					long timeLeft = getTimeLeft();

					long minutes = getMinutes(timeLeft);

					if (minutes < 10) {
						mBuffer.append('0');
					}

					mBuffer.append(minutes);
					mBuffer.append(':');

					long secondsRest = getSecondsRest(timeLeft);

					if (secondsRest < 10) {
						mBuffer.append('0');
					}

					mBuffer.append(secondsRest);
				} else {
					putTotal();
				}
			}

			return mBuffer.toString();
		}
	}

	/**
	 * Callers must hold the mBuffer lock, since this appends to the shared buffer.
	 */
	private void putTotal() {
		long elapsed = getDuration();
		long minutes = getMinutes(elapsed);

		if (minutes < 10) {
			mBuffer.append('0');
		}

		mBuffer.append(minutes);
		mBuffer.append(':');

		long secondsRest = getSecondsRest(elapsed);

		if (secondsRest < 10) {
			mBuffer.append('0');
		}

		mBuffer.append(secondsRest);
	}

	private long getMinutes(long elapsed) {
		// Minutes are not capped, so 3725000 ms gives 62 and the result prints as "62:05".
		return (long) (elapsed / 1000.0f / 60.0f);
	}
	
	private long getSecondsRest(long elapsed) {
		// Seconds are taken modulo 60, so 3725000 ms gives 5.
		return (long) ((elapsed / 1000.0f) % 60.0f);
	}
}
