/*
 * Defines the error type for data-source operations: a DSErr carries one of the DSErrType
 * categories plus optional context (data source id, Id, Path) that setters fill in after
 * construction. Static factories build the common cases and wrap a detail error as the cause.
 * Channel failures become ChannelError around a DSChannelErr, and outages or throttling become
 * ServiceUnavailable around a DSDownErr that records a retry delay. auto and channelIoErr(Err)
 * sort arbitrary throwables or errors by matching them against known exception types, falling back
 * to a ChannelError over an IOErr of type Other.
 */
package std.datasource;

import io.Files;
import io.IOErr;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import std.Err;
import std.Lang;
import std.Optional;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

public class DSErr extends Err<DSErr.DSErrType> {

    /**
     * Top-level category callers branch on; the down and throttle factories and auto's network
     * cases use ServiceUnavailable, and the IO factories use ChannelError.
     */
    public enum DSErrType {
        ResourceLocked,
        ResourceNotFound,
        ChannelError,
        PermissionDenied,
        AuthenticationDenied,
        NoSpaceLeft,
        IteratorInvalidated,
        AbstractionNotAvailable,
        NoData,
        QueryNotSupported,
        NotUnique,
        UnsupportedIsolationLevel,
        UnsupportedProtocolVersion,
        ServiceUnavailable,
        ProtocolError,
        AccountExpired
    }

    /**
     * Context fields start null and are filled only through the setters; setId also derives
     * mDataSourceId from the Id.
     */
    private String mDataSourceId;
    private Id mId;
    private Path mPath;


    public DSErr(DSErrType type,Err<?> err) {
        super(type, err);
    }

    public DSErr(DSErrType type,Throwable cause) {
        super(type, cause);
    }

    /**
     * The error flag is passed to Err unchanged; the two-argument form below always passes true.
     */
    public DSErr(DSErrType type, String userMsg, boolean error) {
        super(type, userMsg, error);
    }

    public DSErr(DSErrType type, String userMsg) {
       this(type, userMsg, true);
    }

    public DSErr(DSErrType type, String userMsg, Err<?> cause) {
        super(type, userMsg, cause);
    }

    public DSErr(DSErrType type, String userMsg, Throwable cause) {
        super(type, userMsg, cause);
    }
    public DSErr(DSErrType type) {
        super(type);
    }

    /**
     * A non-null Id replaces any data source id set earlier with the Id's own one; a null Id
     * clears mId but leaves the data source id as it was.
     */
    public void setId(Id id) {
        mId = id;
        if (mId != null) {
            mDataSourceId = mId.getDataSourceId();
        }
    }

    /**
     * Returns this so it can be chained after a factory call, unlike setId and setPath.
     */
    public DSErr setDataSourceId(String dataSource) {
        mDataSourceId = dataSource;
        return this;
    }

    public void setPath(Path path) {
        mPath = path;
    }

    /**
     * Each getter wraps the field's current value with Optional.some.
     */
    public Optional<Id> getId() {
        return Optional.some(mId);
    }

    public Optional<String> getDataSourceId() {
        return Optional.some(mDataSourceId);
    }

    public Optional<Path> getPath() {
        return Optional.some(mPath);
    }


    /**
     * Unlike setId, this stores the Id without deriving the data source id from it.
     */
    @Deprecated
    public DSErr setFailedId(Id id) {
        mId = id;
        return this;
    }

    @Deprecated
    public DSErr setFailedDataSourceId(String dataSource) {
        mDataSourceId = dataSource;
        return this;
    }

    @Deprecated
    public DSErr setFailedPath(Path path) {
        mPath = path;
        return this;
    }

    /**
     * Unspecific outage: the DSDownErr gets a retry delay of -1 in milliseconds.
     */
    public static DSErr downErr(String msg) {
        return new DSErr(DSErrType.ServiceUnavailable, DSDownErr.createUnspecificDown(msg));
    }

    public static DSErr downErr(Throwable e) {
        return new DSErr(DSErrType.ServiceUnavailable, DSDownErr.createUnspecificDown(e));
    }

    /**
     * Throttle with no known delay, recorded as -1 milliseconds.
     */
    public static DSErr throttleErr(String msg) {
        return new DSErr(DSErrType.ServiceUnavailable, DSDownErr.createThrottle(msg, -1, TimeUnit.MILLISECONDS));
    }

    public static DSErr throttleErr(String msg, long retryIn, TimeUnit timeUnit) {
        return new DSErr(DSErrType.ServiceUnavailable, DSDownErr.createThrottle(msg, retryIn, timeUnit));
    }

    /**
     * Temporary outage with a known delay, which callers can read back through getRetryIn and
     * getRetryTimeUnit on the DSDownErr.
     */
    public static DSErr downErr(String msg, long retryIn, TimeUnit timeUnit) {
        return new DSErr(DSErrType.ServiceUnavailable, DSDownErr.createTemporaryDown(msg, retryIn, timeUnit));
    }

    public static DSErr offlineModeErr(String id) {
        return new DSErr(DSErrType.ChannelError, new DSChannelErr(DSChannelErrType.OfflineMode, id));
    }


    public static DSErr channelIoErr(String id, IOException cause) {
        // Passes null context, so neither a data source id nor a path is set.
        return channelIoErr(id, cause, null, null);
    }

    /**
     * The id becomes the DSErr's message, and the IOException is converted to an IOErr wrapped as
     * an Io-type DSChannelErr. dsId and path are each applied only when non-null.
     */
    public static DSErr channelIoErr(String id, IOException cause, String dsId, Path path) {
        IOErr ioerr = IOErr.fromException(cause);
        DSErr dsErr = new DSErr(DSErrType.ChannelError, id, DSChannelErr.createFromIO(ioerr));
        if (dsId != null) {
            dsErr.setDataSourceId(dsId);
        }
        if (path != null) {
            dsErr.setPath(path);
        }
        return dsErr;
    }

    public static DSErr channelIoErr(String id, IOErr err) {
        return new DSErr(DSErrType.ChannelError, id, DSChannelErr.createFromIO(err));
    }

    public static DSErr channelIoErr(IOErr err) {
        // The message is the IOErr's description, with the value passed to get used when there is
        // none.
        String id = err.getDescription().get("");
        return new DSErr(DSErrType.ChannelError, id, DSChannelErr.createFromIO(err));
    }


    public static DSErr channelIoErr(Err<?> cause) {
        // Matches cause through Lang.matchTrace against IOErr and IOException and wraps a match as
        // an Io channel error. Anything else is wrapped into an IOErr of type Other and goes
        // through channelIoErr(IOErr).
        return Lang.matchTrace(cause,
                Lang.unmatched(v -> channelIoErr(new IOErr(IOErr.IOErrType.Other, cause))),
                Lang.is(IOErr.class, e -> new DSErr(DSErrType.ChannelError, DSChannelErr.createFromIO(e))),
                Lang.is(IOException.class, e -> new DSErr(DSErrType.ChannelError, DSChannelErr.createFromIO(IOErr.fromException(e))))
        );
    }

    public static DSErr auto(Throwable t) {
        // An existing DSErr is returned as is. Access-denied exceptions give PermissionDenied;
        // host, port, bind, connect and timeout failures give ServiceUnavailable;
        // FileNotFoundException gives ResourceNotFound; and the two exceptions named by string
        // give ProtocolError and ResourceLocked. Any other IOException becomes an Io channel
        // error, and unmatched throwables become a ChannelError over an IOErr of type Other.
        // FileNotFoundException extends IOException, so its case sits ahead of the general
        // IOException case.
        return Lang.matchTrace(t,
                Lang.unmatched(v -> channelIoErr(new IOErr(IOErr.IOErrType.Other, t))),
                Lang.is(DSErr.class, e -> e),
                Lang.is("java.nio.file.AccessDeniedException", e -> new DSErr(DSErrType.PermissionDenied, (Throwable) e)),
                Lang.is(Files.AccessDeniedException.class, e -> new DSErr(DSErrType.PermissionDenied, e)),
                Lang.is(NoRouteToHostException.class, e -> new DSErr(DSErrType.ServiceUnavailable, e)),
                Lang.is(PortUnreachableException.class, e -> new DSErr(DSErrType.ServiceUnavailable, e)),
                Lang.is(TimeoutException.class, e -> new DSErr(DSErrType.ServiceUnavailable, e)),
                Lang.is(UnknownHostException.class, e -> new DSErr(DSErrType.ServiceUnavailable, e)),
                Lang.is(BindException.class, e -> new DSErr(DSErrType.ServiceUnavailable, e)),
                Lang.is(ConnectException.class, e -> new DSErr(DSErrType.ServiceUnavailable, e)),
                Lang.is("com.brilaro.wiz.exception.NodeNotFoundException", e -> new DSErr(DSErrType.ProtocolError, (Exception) e)),
                Lang.is("com.brilaro.wiz.exception.RepositoryLockedException", e -> new DSErr(DSErrType.ResourceLocked, (Exception) e)),
                Lang.is(FileNotFoundException.class, e -> new DSErr(DSErrType.ResourceNotFound, e)),
                Lang.is(IOException.class, e -> new DSErr(DSErrType.ChannelError, DSChannelErr.createFromIO(IOErr.fromException(e))))
        );

    }

    public static DSErr channelIoErrOther(String id) {
        // The single argument fills the first parameter of the overload below, so it becomes the
        // error description, not a data source id.
        return channelIoErrOther(id, null, null);
    }

    /**
     * The description becomes an IOErr of type Other; id and path are set only when non-null.
     */
    public static DSErr channelIoErrOther(String errDescription, String id, Path path) {
        DSErr err = channelIoErr(new IOErr(IOErr.IOErrType.Other, errDescription));
        if (id != null) {
            err.setDataSourceId(id);
        }
        if (path != null) {
            err.setPath(path);
        }
        return err;
    }

    public static DSErr invalidAbstraction(Class<?> clazz) {
        // A null class gets its own fixed message; otherwise the message names the class.
        if (clazz == null) {
            return new DSErr(DSErrType.AbstractionNotAvailable, "type is null");
        }
        return new DSErr(DSErrType.AbstractionNotAvailable, "type: " + clazz);
    }

    /**
     * Each query factory here gives QueryNotSupported, with the rejected value's string form in
     * the message.
     */
    public static DSErr invalidFilter(DSQuery.Filter filter) {
        return new DSErr(DSErrType.QueryNotSupported, "invalid filter: " + filter);
    }

    public static DSErr invalidSorting(DSQuery.Sorting sorting) {
        return new DSErr(DSErrType.QueryNotSupported, "invalid sorting: " + sorting);
    }

    public static DSErr invalidQuery(DSQuery.Query query) {
        return new DSErr(DSErrType.QueryNotSupported, "invalid query: " + query);
    }

    public static DSErr invalidIsolationLevel(DataSource.IsolationLevel level) {
        return new DSErr(DSErrType.UnsupportedIsolationLevel, "invalid level: " + level);
    }

    /**
     * createFromIO gives Io, createFromOther gives Other, and DSErr.offlineModeErr gives
     * OfflineMode.
     */
    public static enum DSChannelErrType {
        Io,
        OfflineMode,
        Other
    }

    public static class DSChannelErr extends Err<DSChannelErrType> {

        public DSChannelErr(DSChannelErrType type,Err<?> cause) {
            super(type,cause);
        }
        public DSChannelErr(DSChannelErrType type, String userMsg) {
            super(type, userMsg);
        }

        public DSChannelErr(DSChannelErrType type, String userMsg, Throwable cause) {
            super(type, userMsg, cause);
        }

        public static DSChannelErr createFromIO(IOErr err) {
            return new DSChannelErr(DSChannelErrType.Io, err);
        }

        public static DSChannelErr createFromOther(Err<?> err) {
            return new DSChannelErr(DSChannelErrType.Other, err);
        }
    }

    public static enum DSDownErrType {
        TemporarilyUnavailable,
        Throttle
    }

    /**
     * Detail error behind ServiceUnavailable that holds the retry delay; the factories pass -1
     * when no delay is known.
     */
    public static class DSDownErr extends Err<DSDownErrType> {

        private final String mUserMsg;
        private final long mRetryIn;
        private final TimeUnit mTimeUnit;

        /**
         * The parameter named id is stored as the retry delay. Only the throwable goes to Err, and
         * the message is kept in its own field.
         */
        DSDownErr(DSDownErrType type, String userMsg, long id, TimeUnit timeUnit, Throwable e) {
            super(type, e);
            mUserMsg = userMsg;
            mRetryIn = id;
            mTimeUnit = timeUnit;
        }

        public static DSDownErr createUnspecificDown(String msg) {
            return new DSDownErr(DSDownErrType.TemporarilyUnavailable, msg, -1, TimeUnit.MILLISECONDS, null);
        }

        public static DSDownErr createUnspecificDown(Throwable e) {
            // Stores the throwable's message as the message and keeps the throwable as the cause.
            return new DSDownErr(DSDownErrType.TemporarilyUnavailable, e.getMessage(), -1, TimeUnit.MILLISECONDS, e);
        }

        public static DSDownErr createTemporaryDown(String msg, long retryIn, TimeUnit timeUnit) {
            return new DSDownErr(DSDownErrType.TemporarilyUnavailable, msg, retryIn, timeUnit, null);
        }

        public static DSDownErr createThrottle(String msg, long retryIn, TimeUnit timeUnit) {
            return new DSDownErr(DSDownErrType.Throttle, msg, retryIn, timeUnit, null);
        }


        public long getRetryIn() {
            return mRetryIn;
        }

        public TimeUnit getRetryTimeUnit() {
            return mTimeUnit;
        }
    }
}
