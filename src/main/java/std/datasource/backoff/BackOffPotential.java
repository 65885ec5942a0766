/*
 * Returns waits that start at firstSleepTime and double on each call, and returns Long.MAX_VALUE
 * once maxRetryCount waits were handed out.
 */
package std.datasource.backoff;

public final class BackOffPotential implements BackOff {

    private final int maxRetryCount;
    private final long firstSleepTime;
    private int retryCount;
    private long waitTime;

    public BackOffPotential(int maxRetryCount, long firstSleepTime) {
        this.maxRetryCount = maxRetryCount;
        this.firstSleepTime = firstSleepTime;
    }

    @Override
    public long nextBackOffMillis() {
        if (this.retryCount == maxRetryCount) {
            return Long.MAX_VALUE;
        }
        // The first call seeds waitTime and later calls double it, so with firstSleepTime 100 the
        // calls give 100, 200, 400.
        if (retryCount == 0) {
            waitTime = firstSleepTime;
        }
        else {
            waitTime *= 2;
        }
        this.retryCount++;
        return waitTime;
    }
}
