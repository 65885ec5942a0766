/*
 * Each call returns a wait that doubles from 100 ms, giving 100, 200, 400 and so on, until
 * maxRetryCount waits were handed out; after that it returns Long.MAX_VALUE.
 */
package std.datasource.backoff;

public final class BackOffExponentional implements BackOff {

    private final int maxRetryCount;
    private int retryCount;

    public BackOffExponentional(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    public long nextBackOffMillis() {
        if (this.retryCount == maxRetryCount) {
            return Long.MAX_VALUE;
        }
        // Here retryCount is the exponent, so the third call computes 2^2 * 100 = 400.
        long sleepTime = (long) Math.pow(2, this.retryCount) * 100;
        this.retryCount++;
        return sleepTime;
    }
}
