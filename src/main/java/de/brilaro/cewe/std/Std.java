package de.brilaro.cewe.std;

import go.Seq;

/**
 * Package entry point; every class here calls touch() so this static block runs first.
 */
public abstract class Std {
    private Std() {
    }

    /**
     * Empty on purpose: calling it only forces the class and its natives to load.
     */
    public static void touch() {}

    private static native void _init();

    static {
        // Seq must be initialised before this package's native _init.
        Seq.touch();
        _init();
    }

    /**
     * Now returns the current local time.
     */

    public static native Time now();

    /**
     * NewDuration returns a Duration instance with the given duration in seconds.
     */

    public static native Duration newDuration(double s);

    /**
     * IsNaN returns true if the given floating point value is not-a-number.
     */

    public static native boolean isNaN(double v);

    /**
     * IsNil returns true, if the given Box is either nothing, boxed nil or typed nil.
     */

    public static native boolean isNil(Box o);

    /**
     * WithCancel returns a copy of parent with a new Done channel. The returned
     * context's Done channel is closed when the returned cancel function is called
     * or when the parent context's Done channel is closed, whichever happens first.
     * <p/>
     * Canceling this context releases resources associated with it, so code should
     * call cancel as soon as the operations running in this Context complete.
     */

    public static native Context withCancel(Context parent);

    /**
     * Background returns a non-nil, empty Context. It is never canceled, has no
     * values, and has no deadline. It is typically used by the main function,
     * initialization, and tests, and as the top-level Context for incoming
     * requests.
     */

    public static native Context background();

    /**
     * WithValue returns a copy of parent in which the value associated with key is
     * val.
     * <p/>
     * Use context Values only for request-scoped data that transits processes and
     * API boundaries, not for passing optional parameters to functions.
     * <p/>
     * The provided key must be comparable and should not be of type
     * string or any other built-in type to avoid collisions between
     * packages using context. Users of WithValue should define their own
     * types for keys. To avoid allocating when assigning to an
     * interface{}, context keys often have concrete type
     * struct{}. Alternatively, exported context key variables' static
     * type should be a pointer or interface.
     */

    public static native Context withValue(Context parent, Box key, Box val);

    /**
     * WithTimeout returns WithDeadline(parent, time.Now().Add(timeout)).
     * <p/>
     * Canceling this context releases resources associated with it, so code should
     * call cancel as soon as the operations running in this Context complete:
     * <p/>
     * ctx, cancel := context.WithTimeout(context.Background(), 100*time.Millisecond)
     * defer cancel()  // releases resources if slowOperation completes before timeout elapses
     * return slowOperation(ctx)
     */

    public static native Context withTimeout(Context parent, Duration timeout);

    /**
     * WithDeadline returns a copy of the parent context with the deadline adjusted
     * to be no later than d. If the parent's deadline is already earlier than d,
     * WithDeadline(parent, d) is semantically equivalent to parent. The returned
     * context's Done channel is closed when the deadline expires, when the returned
     * cancel function is called, or when the parent context's Done channel is
     * closed, whichever happens first.
     * <p/>
     * Canceling this context releases resources associated with it, so code should
     * call cancel as soon as the operations running in this Context complete.
     */

    public static native Context withDeadline(Context parent, Time deadline);

    /**
     * Unix returns the local Time corresponding to the given Unix time,
     * sec seconds and nsec nanoseconds since January 1, 1970 UTC.
     * It is valid to pass nsec outside the range [0, 999999999].
     * Not all sec values have a corresponding time value. One such
     * value is 1<<63-1 (the largest int64 value).
     */

    public static native Time unix(long sec, long nsec);
}
