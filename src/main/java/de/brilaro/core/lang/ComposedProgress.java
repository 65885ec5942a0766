package de.brilaro.core.lang;

/**
 * When composing larger progresses out of smaller tasks (e.g. one big net transfer decomposes into a service call and
 * downloads) the progresses of the single tasks can be used in an isolated context.
 * <p>
 * This little utility provides methods to create intervalled progresses inside intervalled progresses (infinite depth).
 *
 */
public final class ComposedProgress {

    /**
     * Converts and composes progress in the interval <tt>[0,1]</tt> to another one in the interval <tt>[start,end]</tt>.
     * Interruption calls are passed through to the delegate.
     *
     * @param delegate the delegate which receives the final interval between the start and end. May be null.
     * @param start    the start to be mapped
     * @param end      the end to be mapped
     * @return the progress callback
     */
    public static ProgressCallback<Float> interval(final ProgressCallback<Float> delegate, final float start, final float end) {
        // Each call returns a new callback with its own duplicate filter, so nested intervals can
        // be stacked.
        return new ProgressCallback<Float>() {
            int mLastDelegateNotify = -1;

            @Override
            public void notifyProgress(Float progress) {

                // Quantises the input to thousandths, so 0.1234 and 0.1239 both map to 123 and
                // only the first is forwarded.
                int p = (int) (progress * 1000); //3 digits are enough
                // The filter works on the unmapped input, so a tiny interval still sees at most
                // 1001 distinct notifications.
                if (p == mLastDelegateNotify) //just notify if it really is something different
                {
                    return;
                }
                // The filter state is updated even without a delegate.
                mLastDelegateNotify = p;
                if (delegate != null) {
                    // Maps linearly. For example, start 0.5, end 1 and progress 0.5 give 0.75.
                    delegate.notifyProgress((end - start) * progress + start);
                }


            }

            @Override
            public void interrupt() {
                if (delegate != null) {
                    delegate.interrupt();
                }
            }

            @Override
            public boolean isInterrupted() {
                // With no delegate the callback never reports being interrupted.
                return delegate != null && delegate.isInterrupted();

            }
        };
    }
}
