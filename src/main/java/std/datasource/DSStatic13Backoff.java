/*
 * Routes data-source calls through a retry policy chosen by one static configuration. retry and
 * throttleRetry read the strategy, retry count, first sleep time and repeatable error types from
 * sBackOffConfiguration. They build a fresh back-off object for each call and hand it, with the
 * callable, to the shared RetryExecutor or ThrottleExecutor. The throttle executor is built around
 * that same retry executor. executeTransaction chooses between the two paths from the
 * configuration flag.
 */
package std.datasource;

import std.Callable;
import std.Function;
import std.Panic;
import std.Result;
import std.datasource.backoff.BackOffExponentional;
import std.datasource.backoff.BackOffLinear;
import std.datasource.backoff.BackOffPotential;
import std.datasource.backoff.RetryExecutor;
import std.datasource.backoff.ThrottleExecutor;

class DSStatic13Backoff extends DSStatic12Access {

    /**
     * Defaults are exponential back-off, 3 retries, a first sleep time of 1000, transactions on
     * the plain retry path, and only ServiceUnavailable treated as repeatable. Every call reads
     * this field afresh, so the values in force are those present at call time.
     */
    private static DefaultBackOffConfiguration
            sBackOffConfiguration = new DefaultBackOffConfiguration(BackOffStrategy.BACKOFF_EXPONENTIONAL, 3, 1000L, false, DSErr.DSErrType.ServiceUnavailable);

    private static final RetryExecutor sRetryExecutor = new RetryExecutor();

    private static final ThrottleExecutor sThrottleExecutor = new ThrottleExecutor(sRetryExecutor);

    public enum BackOffStrategy {
        NONE,
        BACKOFF_LINEAR,
        BACKOFF_POTENTIAL,
        BACKOFF_EXPONENTIONAL;
    }

    public static final class DefaultBackOffConfiguration {
        private final BackOffStrategy strategy;
        private final int maxRetryCount;
        private final long firstSleepTime;
        private final DSErr.DSErrType[] repeatable;
        private final boolean transactionsUseThrottleRetry;


        public DefaultBackOffConfiguration(BackOffStrategy strategy, int maxRetryCount, long firstSleepTime, boolean transactionsUseThrottleRetry, DSErr.DSErrType... repeatable) {
            this.strategy = strategy;
            this.maxRetryCount = maxRetryCount;
            this.firstSleepTime = firstSleepTime;
            this.repeatable = repeatable;
            this.transactionsUseThrottleRetry = transactionsUseThrottleRetry;
        }


    }

    /**
     * Under NONE the call runs exactly once with no retry. Otherwise the executor uses the
     * repeatable types to decide whether a failed Result gets another attempt. The exponential
     * strategy is built from the retry count alone, while linear and potential also take
     * firstSleepTime.
     */
    public static <T> Result<T, DSErr> retry(Callable<Result<T, DSErr>> call) {
        int maxRetryCount = sBackOffConfiguration.maxRetryCount;
        long firstSleepTime = sBackOffConfiguration.firstSleepTime;
        DSErr.DSErrType[] repeatable = sBackOffConfiguration.repeatable;
        switch (sBackOffConfiguration.strategy) {

            case NONE:
                return call.call();
            case BACKOFF_EXPONENTIONAL:
                return sRetryExecutor.retry(new BackOffExponentional(maxRetryCount), call, repeatable);
            case BACKOFF_LINEAR:
                return sRetryExecutor.retry(new BackOffLinear(maxRetryCount, firstSleepTime), call, repeatable);
            case BACKOFF_POTENTIAL:
                return sRetryExecutor.retry(new BackOffPotential(maxRetryCount, firstSleepTime), call, repeatable);
        }
        // Every constant has a case above, so this line is reached only if the enum gains a
        // constant that has no case here.
        throw new Panic();
    }

    /**
     * Uses the same strategy selection as retry, but the attempts go through the throttle
     * executor, which is given the caller's lock object.
     */
    public static <T> Result<T, DSErr> throttleRetry(Object lock, Callable<Result<T, DSErr>> call) {
        int maxRetryCount = sBackOffConfiguration.maxRetryCount;
        long firstSleepTime = sBackOffConfiguration.firstSleepTime;
        DSErr.DSErrType[] repeatable = sBackOffConfiguration.repeatable;
        switch (sBackOffConfiguration.strategy) {
            case NONE:
                return call.call();
            case BACKOFF_EXPONENTIONAL:
                return sThrottleExecutor.throttleRetry(lock, new BackOffExponentional(maxRetryCount), call, repeatable);
            case BACKOFF_LINEAR:
                return sThrottleExecutor.throttleRetry(lock, new BackOffLinear(maxRetryCount, firstSleepTime), call, repeatable);
            case BACKOFF_POTENTIAL:
                return sThrottleExecutor.throttleRetry(lock, new BackOffPotential(maxRetryCount, firstSleepTime), call, repeatable);
        }
        throw new Panic();
    }

    public static <T> Result<T, DSErr> executeTransaction(DataSource dataSource, DataSource.IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transactionFunction) {
        if(sBackOffConfiguration.transactionsUseThrottleRetry) {
            // The data source id serves as the lock object. Each attempt re-runs the whole
            // transaction through execute, with the same isolation level and function.
            return throttleRetry(dataSource.getId(), () -> dataSource.execute(isolationLevel, transactionFunction));
        } else {
            return retry(() -> dataSource.execute(isolationLevel, transactionFunction));
        }
    }
}
