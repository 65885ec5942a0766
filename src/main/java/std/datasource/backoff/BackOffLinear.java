/*
 * Returns waits that grow by firstSleepTime on each call, starting at 0, and returns
 * Long.MAX_VALUE once maxRetryCount waits were handed out.
 */
package std.datasource.backoff;

public final class BackOffLinear implements BackOff {

    private final int maxRetryCount;
    private int retryCount;
    private final long firstSleepTime;
    private long waitTime;

    public BackOffLinear(int maxRetryCount, long firstSleepTime) {
        this.maxRetryCount = maxRetryCount;
        this.firstSleepTime = firstSleepTime;
    }

    @Override
    public long nextBackOffMillis() {
        if (this.retryCount == maxRetryCount) {
            return Long.MAX_VALUE;
        }
        // The first call returns 0 because waitTime only grows from the second call on; with
        // firstSleepTime 50 the calls give 0, 50, 100.
        if (retryCount > 0) {
            waitTime += firstSleepTime;
        }
        this.retryCount++;
        return waitTime;
    }
}
