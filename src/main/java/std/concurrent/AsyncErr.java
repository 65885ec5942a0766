/*
 * Error type for asynchronous submission and execution, tagged Interrupted, Failed or Ignored; the
 * constructors pass the tag, message, cause or wrapped error on to std.Err.
 */
package std.concurrent;

import std.Err;
import std.Result;

public class AsyncErr extends std.Err<AsyncErr.AsyncErrType> {

    public AsyncErr(AsyncErrType type, String msg) {
        super(type, msg);
    }

    public AsyncErr(AsyncErrType type) {
        super(type);
    }

    public AsyncErr(AsyncErrType type, Throwable cause) {
        super(type, cause);
    }

    public AsyncErr(AsyncErrType asyncErr, String s, Throwable cause) {
        super(asyncErr, s, cause);
    }

    public AsyncErr(AsyncErrType asyncErr, Err<?> err) {
        super(asyncErr, err);
    }


    public enum AsyncErrType {
        Interrupted, Failed, Ignored
    }

    /**
     * Wraps any error as a Failed AsyncErr inside an error Result.
     */
    public static <E> Result<E, AsyncErr> failed(Err<?> errp) {
        return Result.err(new AsyncErr(AsyncErrType.Failed, errp));
    }

}
