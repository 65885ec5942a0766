package std.datasource.backoff;

/**
 * Source of retry delays; Long.MAX_VALUE is the stop signal, so no real delay can use it.
 */
public interface BackOff {

    /**
     * Retrieves the number of millis to wait until next retry
     *
     * @return next time to wait in millis, <code>Long.MAX_VALUE</code> means stop.
     */
    long nextBackOffMillis();

}
