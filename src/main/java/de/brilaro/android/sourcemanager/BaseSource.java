package de.brilaro.android.sourcemanager;

import android.view.View;

import de.brilaro.android.core.concurrent.main;

import std.Err;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;

public abstract class BaseSource<DS extends DataSource> implements ISourceManager.ISource {
    private final String mDataSourceId;
    private final int mName;
    private final int mIcon;
    private final int mDescription;
    private Optional<Boolean> mIsOnline = Optional.none();
    protected Executor mRequestExecutor = Exec.inBackground();
    private DTMimeType.MimeType.Filter mFilterMimeType = null;


    /**
     * The entry class for a datasource based DSIS source.
     *
     * @param dataSourceId Format is: PkgName.DS-Instance-Class
     * @param name         Resource id of the name, cannot be 0
     * @param icon         Resource id of the icon, cannot be 0
     * @param description  Optional Resource is of descriptionm may be 0 for no description
     */
    public BaseSource(String dataSourceId, int name, int icon, int description) {
        mDataSourceId = dataSourceId;
        mName = name;
        mIcon = icon;
        mDescription = description;
    }

    /**
     * Fails if the returned dataSource was not added into the DSP.
     * Hence ensure that, the mDataSourceId is iequal to the DS.getId throws an exception, if
     * the DSP does not returns a valid instacne
     *
     * @throws DataSourceMissingException Datasource is not in DSP
     */
    void checkDataSource() throws DataSourceMissingException {
        // Looks the source up by mDataSourceId; a missing entry is created once and registered, so
        // later getDataSource calls find it.
        Optional<DataSource> ds = SourceManager.getDSP().getDataSource(mDataSourceId);
        if (!ds.isPresent()) {
            DS src = createDataSource();
            // createDataSource may return null when no instance can be built; that is reported as
            // a missing source rather than adding null to the DSP.
            if (src == null) {
                throw new DataSourceMissingException(mDataSourceId);
            } else {
                SourceManager.getDSP().add(src);
            }
        }
    }

    /**
     * Creates an new instance of DataSource.
     * Can return null if a new instance cannot be created.
     *
     * @return null indicates error
     */
    protected abstract DS createDataSource();

    /**
     * Returns the resource id to the name.
     */
    @Override public int getResIdName() {
        return mName;
    }

    /**
     * Returns the resource id to its icon.
     */
    @Override public int getResIdIcon() {
        return mIcon;
    }

    /**
     * Returns the resource id for the description.
     */
    @Override public int getResIdDescription() {
        return mDescription;
    }

    /**
     * Returns the underlying DataSource, which is a real instance
     */
    @Override public DS getDataSource() {
        Optional<DataSource> oDS = SourceManager.getDSP().getDataSource(mDataSourceId);
        if (!oDS.isPresent()) {
            throw new IllegalStateException("Can't find source: " + mDataSourceId);
        }
        // Unchecked cast; it holds only if the DSP entry under mDataSourceId was produced by
        // createDataSource or is otherwise of type DS.
        return (DS) oDS.get();
    }

    /**
     * Starts to login. Returns an error code if failed.
     *
     * @param context cannot be null
     */
    @Override public final Task<None> login(ContextProvider context) {
        // Work runs on mRequestExecutor and is serialized on this instance, so login, logout and
        // online checks never overlap for one source.
        return Task.create(mRequestExecutor, () -> {
            synchronized (this) {
                // A forced validation that already succeeds skips loginInternal, so an existing
                // session is not logged in twice.
                if (isOnlineInternal(context, true)) {
                    return Result.none();
                }
                return loginInternal(context);
            }
        }).whenDone(Exec.inMain(), result -> {
            // Runs on the main thread; any failed result marks the source offline.
            setInternalOnlineStatus(result.isOk());
            return result;
        });
    }

    private void setInternalOnlineStatus(boolean v) {
        // Listeners are only notified on the first known status or on a real change, so repeated
        // identical results stay silent.
        if (!mIsOnline.isPresent() || mIsOnline.get() != v) {
            main.runNow(() -> {
                SM.get().notifyOnLoginStatusChanged(getId(), v);
            });
            mIsOnline = Optional.some(v);
        }
    }

    protected Result<None, DSErr> loginInternal(ContextProvider context) {
        return Result.none();
    }

    /**
     * Ends a session.
     *
     * @return can delete personal data throw communication layers. Back in main thread.
     */
    @Override public final Task<None> logout(ContextProvider context) {
        // Logout uses the limited background executor instead of mRequestExecutor, but still
        // shares the same lock as login.
        return Task.create(Exec.inLimitedBackground(), () -> {
            synchronized (this) {
                return logoutInternal(context);
            }
        }).whenDone(Exec.inMain(), result -> result.onOk(none -> {
            setInternalOnlineStatus(false);
        }));
    }

    protected Result<None, DSErr> logoutInternal(ContextProvider context) {
        // Subclasses that support logout must override this; the default fails, which makes the
        // logout task fail.
        throw new IllegalStateException("logout is not supported by: " + getId());
    }


    @Override public final Task<Boolean> isOnline(AuthCacheProvider context, boolean forceValidation) {
        return Task.create(mRequestExecutor, () -> {
            synchronized (this) {
                return Result.ok(isOnlineInternal(context, forceValidation));
            }
        }).whenDone(Exec.inMain(), result -> result.onOk(v -> {
            setInternalOnlineStatus(v);
        })).logErr();
    }

    /**
     * Validates the access, so a following request doesnÂ´t fail, because of authentication
     * problems and is not the result of other problems like internet or ota connection loss.
     * You can consider to use any kind of cache, you may not force server sided access.
     * The correct way of implement this, is to query the root folder content in an transation
     * as long that is supported by the underlying api of the cts backend. If this directory content
     * is empty or does not exist, create some for the next check iteration.
     *
     * @return Unauthorized or other errors.
     */
    protected Result<None, DSErr> validateAccess() {
        // Querying the children ids of the root directory serves as the access probe; any error,
        // such as Unauthorized, makes the result fail.
        return getDataSource().execute(DataSource.IsolationLevel.None, transaction -> {
            DSQuery.Query q = Queries.getMaster(QueryByFilterIdChildren.class)
                    .create(DSQuery.ProjectionBuilder.select(DTId.class), getRootDirectory());
            // The query result is discarded; only whether the query succeeds matters, so an empty
            // root still counts as accessible.
            return std.datasource.DS.query(getDataSource(), q, it -> {
                // empty directory better than empty value?
                return Result.none();
            });
        });
    }

    /**
     * This implementation does validate the result by invoking the root directory children id.
     * If this the return value it tells, if we can access the source properly, its authentication
     * may
     */
    protected boolean isOnlineInternal(AuthCacheProvider context, boolean forceServer) {
        // Both context and forceServer are ignored here; every call goes to validateAccess.
        boolean res = validateAccess().isOk();
        // Called from the background thread inside the lock, while mIsOnline is also written from
        // the main thread.
        setInternalOnlineStatus(res);
        return res;
    }

    @Override public Optional<Boolean> isOnlineLastKnown() {
        // Empty until the first login, logout or online check has finished.
        return mIsOnline;
    }


    /**
     * The root folder is like corporate id empty.
     * So this should result in an id like Id.createEmpty(getDataSource().getId());
     */
    @Override public Id getRootDirectory() {
        // The root is the empty id within this source's id space.
        return Id.createEmpty(getDataSource().getId());
    }

    @Override public void setFilterMimeType(DTMimeType.MimeType.Filter filter) {
        this.mFilterMimeType = filter;
    }

    @Override public Optional<DTMimeType.MimeType.Filter> getFilterMimeType() {
        // Wraps the field even when no filter was set, so callers get a present Optional holding
        // null.
        return Optional.some(mFilterMimeType);
    }

    /**
     * Returns an optional view, which is shown in a popup or tile probably the datasource manaser
     * factories allocates a separate instance on each call
     *
     * @param context       CXP
     * @param settingsOwner SettingsOwner
     * @return the view to show
     */
    @Override public View getSettingsView(ContextProvider context, ISourceManager.SettingsOwner settingsOwner) {
        return null;
    }

    @Override
    public Task<None> reactivateExpiredAccount(ContextProvider context, Err err) {
        throw new IllegalStateException("reactivating expired accpimt is not supperted by: " + getId());
    }

    @Override public boolean isIconForbiddenToBeColored() {
        return true;
    }

    @Override public boolean isVisible() {
        return true;
    }

    static class DataSourceMissingException extends Exception {
        DataSourceMissingException(String dataSourceId) {
            super("DSP does not know the source id \"" + dataSourceId + "\". " +
                    "You have to add it manually: SourceManager.getDSP().add(YourDataSource)");
        }
    }
}
