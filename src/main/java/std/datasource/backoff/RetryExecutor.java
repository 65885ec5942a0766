/*
 * Repeats a Result-returning action until it succeeds, fails with an error type that is not listed
 * as retryable, or the BackOff policy answers Long.MAX_VALUE. Between attempts it first waits out
 * any delay carried by a Throttle DSDownErr, then sleeps for the BackOff's next value, so a
 * throttled attempt waits for both. An interrupt during either sleep ends the loop with the last
 * failed result.
 */
package std.datasource.backoff;

import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import std.Callable;
import std.Err;
import std.Lang;
import std.Result;
import std.datasource.DSErr;

public class RetryExecutor {

    /**
     * The action runs at least once. The BackOff keeps its own count, so a policy instance that an
     * earlier call exhausted stops this call after its first failure.
     */
    public <T> Result<T, DSErr> retry(BackOff backOff, Callable<Result<T, DSErr>> retryableAction, DSErr.DSErrType... usedRetryErrTypes) {
        while (true) {
            Result<T, DSErr> result = retryableAction.call();

            if (result.isOk()) {
                return result;
            }
            // An empty usedRetryErrTypes leaves this false, so the first failure is returned at
            // once.
            boolean isErrRetryType = false;
            for (DSErr.DSErrType usedRetryErrType : usedRetryErrTypes) {
                isErrRetryType |= result.isErr(usedRetryErrType);
            }

            // that's not an err type to be retried, return it as final result
            if (!isErrRetryType) {
                return result;
            }

            // determine if there is a specific time to be sleep for the next retry
            long throttleSleepMs = Lang.matchTrace(
                    result.getErr(),
                    Lang.unmatched(err -> -1L),
                    Lang.is(DSErr.DSDownErr.class, DSErr.DSDownErrType.Throttle,
                            err -> TimeUnit.MILLISECONDS.convert(err.getRetryIn(), err.getRetryTimeUnit())),
                    Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, err-> -1L)
            );

            // Only a Throttle DSDownErr gives a positive value; for example, retryIn 2 in SECONDS
            // converts to 2000 ms. Other matched or unmatched errors give -1 and skip this sleep.
            if (throttleSleepMs > 0) {
                try {
                    Thread.sleep(throttleSleepMs);
                } catch (InterruptedException ie) {
                    return result;
                }
            }

            // use the BackOff policy to perform a sleep
            long sleepTime = backOff.nextBackOffMillis();
            // Long.MAX_VALUE means the policy is used up, so the last failure becomes the final
            // result.
            if (sleepTime == Long.MAX_VALUE) {
                return result;
            }
            try {
                Thread.sleep(sleepTime);
                // The warning is logged only after a completed sleep, and it uses the BackOff's
                // toString.
                LoggerFactory.getLogger(getClass()).warn("performing {} -> {}ms", backOff, sleepTime);
            } catch (InterruptedException e) {
                return result;
            }
        }
    }
}
