/*
 * Progress reporting with interruption polling. ProgressBuilder splits one Float progress into
 * weighted parts, drives a progress along a linear ramp over time, and hands out a shared no-op
 * progress. AbsProgress stores the last value and an interrupt flag for subclasses that react to
 * each publish.
 */
package std.concurrent;

import java.util.Arrays;
import java.util.List;

import std.Collections;
import std.Optional;

/**
 *
 * @param <ProgressType>  the value type of progress
 */
public interface Progress<ProgressType> {

    /**
     * @return if a {@link std.concurrent.Interruptible#interrupt()}-operation has been called
     */
    boolean isInterrupted();

    /**
     * publish a progress
     *
     * @param value the progress value
     */
    void publishProgress(ProgressType value);

    class ProgressBuilder {

        private static final NoProgress noPROGRESS = new NoProgress();

        /**
         * All parts share one array, and a publish on any part recomputes the weighted sum over
         * every part and forwards it to the delegate; parts start at zero.
         */
        public static List<Progress<Float>> createSubProgress(final Progress<Float> delegate,
                                                              float... weight) {
            MyProgress[] myProgressList = new MyProgress[weight.length];
            for (int i = 0; i < myProgressList.length; i++) {
                myProgressList[i] = new MyProgress(delegate, myProgressList, weight[i]);
            }
            return Collections.unmodifiableList(Arrays.asList((Progress<Float>[])myProgressList));
        }

        /**
         * Publishes start, then one step every 50 ms. E.g. start 0, end 1 and duration 1000 give
         * 20 steps of 0.05, ending near 1; a duration of 0 publishes only start.
         */
        public static void animate(Progress<Float> progress, float start, float end, long duration) {
            double steps = (double)duration / 50;
            double inc = (end - start) / steps;
            double newV = start;

            progress.publishProgress((float) newV);
            for (long i = 0; i < steps; i++) {
                try {
                    Thread.sleep((long) 50);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared and stops without reaching
                    // end.
                    Thread.currentThread().interrupt();
                    return;
                }
                newV += inc;
                progress.publishProgress((float) newV);
            }
        }

        @SuppressWarnings("unchecked")
        public static <T> Progress<T> noProgress() {
            // One instance serves every type parameter; it never reports interruption and discards
            // every value.
            return (Progress<T>) noPROGRESS;
        }

        private static final class NoProgress implements Progress<Object> {

            @Override
            public boolean isInterrupted() {
                return false;
            }

            @Override
            public void publishProgress(Object o) {
            }
        }

        private static class MyProgress implements Progress<Float> {

            private final float weight;
            private final MyProgress[] allProgresses;
            private volatile float value;
            private final Progress<Float> delegate;

            MyProgress(Progress<Float> delegate, MyProgress[] progresses, float weight) {
                this.allProgresses = progresses;
                this.weight = weight;
                this.delegate = delegate;
            }

            @Override
            public void publishProgress(Float value) {
                this.value = value;
                invalidateProgress();
            }

            private void invalidateProgress() {
                float newV = 0.0f;
                for (MyProgress p : allProgresses) {
                    // Any negative part makes the total -1, whatever the other parts hold.
                    if (p.value < 0) {
                        newV = -1.0f;
                        break;
                    }
                    newV += p.value * p.weight;
                }
                // E.g. weights 0.5 and 0.5 with values 1.0 and 0.4 give 0.5 + 0.2 = 0.7; a
                // weighted sum above 1 is capped at 1.0 here.
                newV = Math.min(1.0f, newV);
                delegate.publishProgress(newV);
            }

            @Override
            public boolean isInterrupted() {
                // Parts have no flag of their own and report the delegate's interruption.
                return delegate.isInterrupted();
            }
        }
    }

    /**
     * Abstract basic Progress class with default implementation of
     * - the tracking if the process has been interrupted
     * - a getter and setter for the current progress value
     * - a clear-operation for the value
     *
     * @param <T>  the type of the progress value
     */
    abstract class AbsProgress<T> implements Progress<T>, Interruptible {

        private T mProgress;
        private volatile boolean mInterrupted;

        @Override
        public final boolean isInterrupted() {
           return mInterrupted;
        }

        @Override
        public final void publishProgress(T value) {
            // Stored before the hook runs, so getValue inside onProgressPublished already sees the
            // new value.
            mProgress = value;
            onProgressPublished(value);
        }

        protected abstract void onProgressPublished(T value);

        public final Optional<T> getValue() {
            return Optional.some(mProgress);
        }

        public final void clear() {
            mProgress = null;
        }

        @Override
        public final void interrupt() {
           // Volatile, so a worker polling isInterrupted on another thread sees the flag.
           mInterrupted = true;
        }
    }
}
