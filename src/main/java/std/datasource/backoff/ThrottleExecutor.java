/*
 * Coordinates callers that share a throttle-group key. While no caller of the group is retrying,
 * each caller tries the action once directly. A caller that fails, and any caller that arrives
 * while someone is retrying, runs RetryExecutor.retry while holding the group's monitor, so these
 * retries run one at a time. The shared map tracks callers and active retriers per key under its
 * own lock, and the entry is removed when the last caller leaves.
 */
package std.datasource.backoff;

import java.util.HashMap;
import java.util.Map;

import std.Callable;
import std.Result;
import std.datasource.DSErr;

public class ThrottleExecutor {

    private final static class ThrottleGroup {
        /**
         * Callers currently inside throttleRetry for this key.
         */
        int count;
        /**
         * Callers currently on the retry path, whether waiting for the group's monitor or holding
         * it.
         */
        int errors;
    }

    private final RetryExecutor mRetryExecutor;

    private final Map<Object, ThrottleGroup> mThrottleGroups = new HashMap<>();

    public ThrottleExecutor(RetryExecutor retryExecutor) {
        mRetryExecutor = retryExecutor;
    }

    public <T> Result<T, DSErr> throttleRetry(Object throttleGroup, BackOff backOff, Callable<Result<T, DSErr>> retryableAction, DSErr.DSErrType... usedRetryErrType) {

        ThrottleGroup group;
        final boolean skipRetry;
        synchronized (mThrottleGroups) {
            group = mThrottleGroups.get(throttleGroup);
            if (group == null) {
                group = new ThrottleGroup();
                mThrottleGroups.put(throttleGroup, group);
            }
            group.count++;
            // A nonzero count means another caller of this group is retrying, so this caller skips
            // the direct attempt and queues behind it.
            skipRetry = (group.errors == 0);
        }
        try {
            if (skipRetry) {
                Result<T, DSErr> first = retryableAction.call();
                if (first.isOk()) {
                    return first;
                }
            }
            synchronized (mThrottleGroups) {
                group.errors++;
            }
            // retry calls the action again, so a failed direct attempt is followed by another call
            // once this caller holds the group's monitor.
            try {
                synchronized (group) {
                    return mRetryExecutor.retry(backOff, retryableAction, usedRetryErrType);
                }
            }
            finally {
                synchronized (mThrottleGroups) {
                    group.errors--;
                }
            }
        }
        finally {
            synchronized (mThrottleGroups) {
                // A caller that arrives later gets a fresh group with zero errors, and finished
                // keys do not pile up in the map.
                if (--group.count == 0) {
                    mThrottleGroups.remove(throttleGroup);
                }
            }
        }
    }
}
