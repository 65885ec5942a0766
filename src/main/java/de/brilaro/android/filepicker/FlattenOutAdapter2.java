/*
 * Shows the top-level children of several data sources as one scrollable list of folder rows, with
 * an optional header row at position 0. The constructor resolves the sources and builds one
 * AsyncDTOIterator per source, using a query chosen from the sorting and mime filter, then
 * registers an observer on each. refresh() requests the stored permission features and then tells
 * every iterator to reload; each iterator event stores that source's entries, rebuilds the flat
 * list on the main thread and notifies the view. A one-shot callback passed to refresh() runs
 * after the next event from any source, and destroy() tears down iterators, pending tasks and a
 * self-created executor.
 */
package de.brilaro.android.filepicker;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.model.IAdapterViewSize;
import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;
import de.brilaro.android.core.utils.Destroyables;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.core.lang.Destroyable;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.ExecutorService;
import std.concurrent.Scope;
import std.concurrent.Scopes;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildrenEntryType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModDsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModDsc;

/**
 * Flattens the children of the root directories of all sources into one list,
 * optionally preceded by a header view.
 * <p>
 * - Per-source async iterators; data updates happen on the main thread.
 */
class FlattenOutAdapter2 extends MVAbsAdapter implements IAdapterViewSize, Destroyable, IAdapterId {

    public interface OnClickedFileListener {
        void onClickedFile(View cellRoot, ISourceManager.ISource src, DTO dto);
    }

    public interface OnLongPressFileListener {
        void onLongPressedFile(View cellRoot, ISourceManager.ISource src, DTO dto);

        void onLongPressReleaseFile(View cellRoot, ISourceManager.ISource src, DTO dto);
    }

    public interface FlattenOutAdapterListener {
        void onError(FlattenOutAdapter2 adapter, Err<?> err, ISourceManager.ISource src);
    }

    /**
     * One-shot callback: whichever source reports first (data, no change or failure) runs it, and
     * it is then cleared.
     */
    public interface RunAfterNextDataEvent {
        void run(IAsyncDTOIterator.DataSetChangedSignal signal);
    }

    /**
     * Pairs an entry with the source it came from, so row clicks can report the originating source
     * alongside the entry.
     */
    public static class Item {
        private ISourceManager.ISource src;
        private DTO dto;

        public Item(ISourceManager.ISource src, DTO dto) {
            this.src = src;
            this.dto = dto;
        }

        public DTO getDTO() {
            return dto;
        }

        public ISourceManager.ISource getSrc() {
            return src;
        }
    }

    // configuration & state
    private final ContextProvider mContextProvider;
    /**
     * Stored by requireFeatures; when null, refresh skips permission requests and reloads the
     * iterators directly.
     */
    private ServicePermissions<?> mServicePermissions;
    private final Scope mScopeMain;
    private final Executor mExecScopedMain;
    private final Handler mHandler;
    private final ExecutorService mExec;
    /**
     * Collects the async permission and login tasks so destroy() can cancel them together.
     */
    private final Destroyables mDestroyables;
    /**
     * True only when the constructor created its own pool; destroy() shuts mExec down only in that
     * case, leaving a caller-supplied executor running.
     */
    private final boolean mDoDestroyExecs;
    private de.brilaro.android.fileselection.IFileSelection mFileSelection;
    private final FilePickerSettings.ViewTypeFiles mViewTypeFiles;
    private IDataSourceViewGetter mViewGetter;
    private final FlattenOutAdapterListener mListener;
    /**
     * Kept across refresh calls that pass null, and cleared after the first data event that runs
     * it.
     */
    private RunAfterNextDataEvent mRunAfterNextDataEvent;
    private Integer mLoadingViewsColor;
    private JoinedErrorQueue mJoinedErrorQueue;
    private ServicePermissions.Feature[] mPermissions;
    /**
     * Set at each refresh; logTimer reports elapsed time against it.
     */
    private long mTimeLastRefresh;
    private boolean mIsDestroyed = false;
    private final FilePickerSettings.VTR_FlattenOut mViewTypeRoot;
    private View mHeaderView;

    // listeners
    private OnClickedFileListener mOnClickedFile;
    private OnLongPressFileListener mOnLongPressFileListener;

    // flattened list of all entries from all sources, rebuilt on UI thread
    private List<Item> mAllEntries = new ArrayList<>();

    /**
     * Per-source state; entries stays null until that source delivers its first Appended or
     * Invalidated event, and updateAllEntries skips it until then.
     */
    private class SourceMetaData {
        ISourceManager.ISource src;
        AsyncDTOIterator iterator;
        List<DTO> entries; // last entries received for this source
    }

    /**
     * The order of this list decides the order of sources in the flattened list.
     */
    private final List<SourceMetaData> mSourceMetaDatas = new ArrayList<>();

    FlattenOutAdapter2(ContextProvider contextProvider,
                       ServicePermissions<?> servicePermissions,
                       ExecutorService exec,
                       final IFileSelection fileSelection,
                       FilePickerSettings.VTR_FlattenOut viewTypeRoot,
                       FilePickerSettings.ViewTypeFiles viewTypeFiles,
                       IDataSourceViewGetter viewGetter,
                       FlattenOutAdapterListener listener,
                       JoinedErrorQueue jeq) {
        this.mContextProvider = contextProvider;
        this.mServicePermissions = servicePermissions;
        this.mJoinedErrorQueue = jeq;
        this.mFileSelection = fileSelection;
        this.mViewTypeRoot = viewTypeRoot;
        this.mViewTypeFiles = viewTypeFiles;
        this.mViewGetter = viewGetter;
        this.mListener = listener;
        // Only records the feature; nothing is requested until refresh() is called.
        requireFeatures(servicePermissions, ServicePermissions.Feature.ReadExternalStorage);

        // scope/exec setup
        mScopeMain = Scopes.enter(this);
        mExecScopedMain = Exec.inMain();
        mHandler = new Handler(Looper.getMainLooper());
        mDestroyables = new Destroyables();

        // Without a supplied executor a single-thread pool is created, so all sources load their
        // pages one after another.
        if (exec == null) {
            mExec = Exec.newFixedThreadPool(1, "Loading Pages", 1);
            mDoDestroyExecs = true;
        } else {
            mExec = exec;
            mDoDestroyExecs = false;
        }

        // init sources
        final FilePickerSettings.Sorting sorting = viewTypeRoot.mSorting;
        String[] sources = viewTypeRoot.mCustomSources;
        if (sources != null) {
            // Ids that do not resolve to a source are skipped silently; only the empty result is
            // an error.
            for (String source : sources) {
                final Optional<ISourceManager.ISource> s = SM.get().getSourceBySourceId(source);
                if (s.isPresent()) {
                    mSourceMetaDatas.add(initSource(s.get(), s.get().getRootDirectory(), sorting, null));
                }
            }
        } else {
            final List<ISourceManager.ISource> list = SM.get().getSources();
            for (ISourceManager.ISource source : list) {
                mSourceMetaDatas.add(initSource(source, source.getRootDirectory(), sorting, null));
            }
        }

        // Thrown when no custom id resolved or the source manager has no sources, so the adapter
        // always has at least one iterator.
        if (mSourceMetaDatas.size() < 1) {
            throw new IllegalStateException("No sources defined!");
        }
    }

    /**
     * Linear search over all positions; a null id matches the header slot, whose item is null.
     * With a header and entries [a, b], the id of b yields 2; no match yields -1.
     */
    public int getItemPosition(Id id) {
        for (int i = 0; i < getCount(); i++) {
            Item item = getItem(i);
            // Operator precedence groups this as (item non-null and ids equal) or (id null and
            // item null).
            if (item != null && item.getDTO().get(DTId.class).get().equals(id)
                    || (id == null && item == null)) {
                return i;
            }
        }
        return -1;
    }

    public void setLoadingViewsColor(int col) {
        mLoadingViewsColor = col;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    /**
     * Relies on getItem, so the position must point at an entry row rather than the header.
     */
    @Override
    public Result<Id, DSErr> getId(int position) {
        final Item item = getItem(position);
        return item.getDTO().get(DTId.class);
    }

    @Override
    public int getCount() {
        // The header takes one extra slot; e.g. 5 entries plus a header give a count of 6.
        if (mHeaderView != null) {
            return mAllEntries.size() + 1;
        }
        return mAllEntries.size();
    }

    @Override
    public Item getItem(int i) {
        if (mIsDestroyed)
            throw new IllegalStateException("Already destroyed");

        // Entry rows are shifted by one when a header is present: position 3 reads mAllEntries
        // index 2, and position 0 returns null.
        if (mHeaderView != null) {
            if (i == 0) {
                return null;
            }
            return mAllEntries.get(i - 1);
        }

        return mAllEntries.get(i);
    }

    @Override
    public long getItemId(int p) {
        // The position itself is the id, so ids change whenever the flat list is rebuilt with a
        // different order.
        return p;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, false);
    }

    /**
     * Passes size=true, so the row view is created or reused but not bound to an item, which is
     * enough for size measurement.
     */
    @Override
    public View getSize(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, true);
    }

    private void requireFeatures(ServicePermissions<?> servicePermissions, ServicePermissions.Feature... permissions) {
        mServicePermissions = servicePermissions;
        mPermissions = permissions;
    }

    /**
     * Request a refresh on all sources, after requesting the required permissions if a permission service is set.
     */
    public void refresh(final RunAfterNextDataEvent runAfterNextDataEvent) {
        mTimeLastRefresh = System.currentTimeMillis();
        if (runAfterNextDataEvent != null) {
            mRunAfterNextDataEvent = runAfterNextDataEvent;
        }
        // Each granted feature triggers its own refresh of all iterators; a denied one is only
        // logged and leaves the sources unreloaded.
        if (mServicePermissions != null) {
            for (ServicePermissions.Feature feature : mPermissions) {
                // request permission, then refresh
                mDestroyables.addTask(mServicePermissions.request(feature)).whenDone(mExecScopedMain, ok -> {
                    if (ok.isOk()) {
                        for (SourceMetaData d : mSourceMetaDatas) {
                            d.iterator.requestRefresh();
                        }
                    } else {
                        LoggerFactory.getLogger(FlattenOutAdapter2.class).warn("permissions denied by user or system " + feature);
                    }
                    return Result.none();
                });
            }
        } else {
            for (SourceMetaData d : mSourceMetaDatas) {
                d.iterator.requestRefresh();
            }
        }
    }

    /**
     * Initialize a source iterator. This method creates an AsyncDTOIterator and registers a dataset observer
     * which handles login on authentication or permission errors, stores the entries for src and
     * rebuilds the flat list on the main thread.
     */
    private SourceMetaData initSource(final ISourceManager.ISource src_, Id folderId, final FilePickerSettings.Sorting sorting, DTMimeType.MimeType.Filter filter) {
        // The constructor always passes a null filter, so the source's own mime filter, if any, is
        // what ends up being used.
        final ISourceManager.ISource src = src_;
        if (filter == null) {
            filter = src.getFilterMimeType().asNullable();
        } else {
            // A caller filter is narrowed with the source filter via and(), so entries must match
            // both.
            if (src.getFilterMimeType().isPresent()) {
                filter = filter.and(src.getFilterMimeType().get());
            }
        }

        final DTMimeType.MimeType mimeType = filter != null ? filter.getMimeType() : null;
        final SourceMetaData source = new SourceMetaData();
        source.src = src;

        // built proper query depending on sorting and mime type
        DSQuery.Query query;
        // Six queries cover filter present/absent times ascending, unsorted or descending; any
        // sorting value other than the first two falls through to descending by last modification.
        if (filter != null) {
            if (sorting == FilePickerSettings.Sorting.LastModifiedAscedning) {
                query = Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModAsc.class)
                        .create(DSQuery.ProjectionBuilder.all(), folderId, mimeType);
            } else if (sorting == FilePickerSettings.Sorting.DoNotSortByLastModified) {
                query = Queries.getMaster(QueryByFilterIdChildrenMimeType.class)
                        .create(DSQuery.ProjectionBuilder.all(), folderId, mimeType);
            } else {
                query = Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModDsc.class)
                        .create(DSQuery.ProjectionBuilder.all(), folderId, mimeType);
            }
        } else {
            if (sorting == FilePickerSettings.Sorting.LastModifiedAscedning) {
                query = Queries.getMaster(QueryByFilterIdChildrenSortLastModAsc.class)
                        .create(DSQuery.ProjectionBuilder.all(), folderId);
            } else if (sorting == FilePickerSettings.Sorting.DoNotSortByLastModified) {
                query = Queries.getMaster(QueryByFilterIdChildrenEntryType.class)
                        .create(DSQuery.ProjectionBuilder.all(), folderId, DTEntryType.EntryType.Directory);
            } else {
                query = Queries.getMaster(QueryByFilterIdChildrenSortLastModDsc.class)
                        .create(DSQuery.ProjectionBuilder.all(), folderId);
            }
        }

        source.iterator = new AsyncDTOIterator(mExec, src.getDataSource(), query);
        try {
            source.iterator.setRequestAdditionalSize(100L);
        } catch (IAsyncDTOIterator.UnsupportedByDataSourceException e) {
            throw null;
        }

        // Events are handled as they arrive; data changes are posted to the main looper so
        // mAllEntries and the notify calls only run on the main thread.
        source.iterator.registerDataSetObserver((IAsyncDTOIterator.IDataSetChangedEvent e) -> {
            // guard if adapter already destroyed
            if (mIsDestroyed)
                return;

            switch (e.getType()) {
                case Failed:
                    // Only authentication and permission failures lead to a login attempt; every
                    // other error type is reported straight to the listener.
                    if (e.getEntries().getErr().getType() == DSErr.DSErrType.AuthenticationDenied
                            || e.getEntries().getErr().getType() == DSErr.DSErrType.PermissionDenied) {

                        // login, then retry or report
                        mDestroyables.addTask(src.login(mContextProvider))
                                .whenDone(mExecScopedMain, dsErrSourceLoginResult -> {
                                    synchronized (this) {
                                        // Login failed: an interruption is reported as
                                        // AuthenticationDenied wrapping the login error, any other
                                        // error as it stands, and the pending callback is then
                                        // released.
                                        if (dsErrSourceLoginResult.hasErr()) {
                                            Lang.matchTrace(dsErrSourceLoginResult.getErr()//
                                                    , Lang.unmatched(nil -> dispatchErrListener(dsErrSourceLoginResult.getErr(), src)) //
                                                    , Lang.isInterrupt(nil -> dispatchErrListener(new DSErr(DSErr.DSErrType.AuthenticationDenied, dsErrSourceLoginResult.getErr()), src)) //
                                            );

                                            if (mRunAfterNextDataEvent != null) {
                                                mRunAfterNextDataEvent.run(e.getType());
                                                mRunAfterNextDataEvent = null;
                                            }

                                        } else {
                                            DSErr errFrom = e.getEntries().getErr();
                                            // Login succeeded but the source had refused
                                            // permission, so retrying would likely fail again; the
                                            // original error is reported and no reload follows.
                                            if (errFrom.getType() == DSErr.DSErrType.PermissionDenied) {
                                                // give up
                                                dispatchErrListener(e.getEntries().getErr(), src);

                                                if (mRunAfterNextDataEvent != null) {
                                                    mRunAfterNextDataEvent.run(e.getType());
                                                    mRunAfterNextDataEvent = null;
                                                }
                                            } else {
                                                // retry
                                                refresh(mRunAfterNextDataEvent);
                                            }
                                        }
                                        return Result.none();
                                    }
                                }).logErr();
                    } else {
                        dispatchErrListener(e.getEntries().getErr(), src);

                        if (mRunAfterNextDataEvent != null) {
                            mRunAfterNextDataEvent.run(e.getType());
                            mRunAfterNextDataEvent = null;
                        }
                    }
                    mHandler.post(() -> {
                    });
                    break;

                case Appended:
                    mHandler.post(() -> {
                        logTimer("appended");
                        // Checked again because destroy() may run between posting this task and
                        // its execution.
                        if (mIsDestroyed)
                            return;
                        // The stored list is replaced wholesale with the iterator's current
                        // entries, not merged with the previous ones.
                        source.entries = e.getEntries().get();
                        // rebuild flat list and notify on main thread
                        updateAllEntries();
                        // Appended events use the added notification, Invalidated events below use
                        // the changed notification; both rebuild the full list first.
                        notifyDataSetAdded();
                        if (mRunAfterNextDataEvent != null) {
                            mRunAfterNextDataEvent.run(e.getType());
                            mRunAfterNextDataEvent = null;
                        }
                    });
                    break;

                case Invalidated:
                    mHandler.post(() -> {
                        logTimer("invalidated");
                        if (mIsDestroyed)
                            return;
                        source.entries = e.getEntries().get();
                        updateAllEntries();
                        notifyDataSetChanged();
                        if (mRunAfterNextDataEvent != null) {
                            mRunAfterNextDataEvent.run(e.getType());
                            mRunAfterNextDataEvent = null;
                        }
                    });
                    break;

                case NoChanges:
                    mHandler.post(() -> {
                        if (mIsDestroyed)
                            return;
                        if (mRunAfterNextDataEvent != null) {
                            mRunAfterNextDataEvent.run(e.getType());
                            mRunAfterNextDataEvent = null;
                        }
                    });
                    break;

                default:
                    throw new Panic("implement me " + e.getType());
            }
        });

        return source;
    }

    /**
     * Returns None.NIL so it can be used as the body of the Lang.matchTrace handlers; synchronized
     * serializes listener calls.
     */
    private synchronized None dispatchErrListener(Err<?> err, ISourceManager.ISource src) {
        mListener.onError(this, err, src);
        return None.NIL;
    }

    private void logTimer(String what) {
        // Elapsed milliseconds become seconds with two decimals; 1234 ms prints as 1.23.
        float timer = (System.currentTimeMillis() - mTimeLastRefresh) / 1000f;
        String fmtTimer = String.format("%.2f", timer);
        Log.d(FlattenOutAdapter2.class, "### FlattenOutAdapter2 Time " + what + " after last refresh: " + fmtTimer);
    }

    /**
     * Rebuild the flattened entries list from the entries stored per source.
     * This runs on the UI thread and constructs a new list.
     */
    private void updateAllEntries() {
        // create a fresh list and add entries sequentially by source
        final List<Item> target = new ArrayList<>();
        // Example: source A with 2 entries, B with none yet, C with 1 entry yields [A1, A2, C1],
        // and with a header getCount returns 4.
        for (SourceMetaData d : mSourceMetaDatas) {
            List<DTO> nList = d.entries;
            if (nList != null) {
                for (DTO dto : nList) {
                    Item item = new Item(d.src, dto);
                    target.add(item);
                }
            }
        }

        // swap list
        mAllEntries = target;
    }

    /**
     * Header position returns the header view as is; every other position gets a
     * ViewFolderFlattenOut, either new or the reused one.
     */
    public View getView(int i, View reuse, ViewGroup viewGroup, boolean size) {
        // header view handling
        if (mHeaderView != null && i == 0) {
            return mHeaderView;
        }

        // create or reuse inner view
        final ViewFolderFlattenOut inner;
        if (reuse == null) {
            inner = new ViewFolderFlattenOut(mContextProvider, mServicePermissions, mExec, null,mFileSelection, mViewTypeFiles, mViewGetter, mJoinedErrorQueue);
            inner.setViewLoadingColor(mLoadingViewsColor);
            inner.setHeightScrollViewPx(mViewTypeRoot.mHeightScrollViewPx);

        } else {
            // The cast holds because the header has its own view type, so convertViews passed here
            // for rows are always folder views.
            inner = (ViewFolderFlattenOut) reuse;
        }

        // For size requests the view is returned unbound, so getItem is not called and listeners
        // stay as they were.
        if (!size) {
            // configure
            final Item item = getItem(i);
            inner.setFolder(item.getSrc(), item.getDTO());

            // set listeners
            if (mOnClickedFile != null) {
                // The wrapper checks the field again at click time, so clicks after destroy()
                // nulls the listener are dropped.
                inner.setOnClickedFileListener((view, dto_) -> {
                    if (mOnClickedFile != null) {
                        mOnClickedFile.onClickedFile(view, item.getSrc(), dto_);
                    }
                });
            }
            if (mOnLongPressFileListener != null) {
                inner.setOnLongPressFileListener(new ViewFolderFlattenOut.OnLongPressFileListener() {
                    @Override
                    public void onLongPressedFile(View view, DTO dto_) {
                        if (mOnLongPressFileListener != null) {
                            mOnLongPressFileListener.onLongPressedFile(view, item.getSrc(), dto_);
                        }
                    }

                    @Override
                    public void onLongPressReleaseFile(View view, DTO dto_) {
                        if (mOnLongPressFileListener != null) {
                            mOnLongPressFileListener.onLongPressReleaseFile(view, item.getSrc(), dto_);
                        }
                    }
                });
            }
        }

        return inner;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 every folder row, keeping header views out of row
        // recycling.
        if (mHeaderView != null && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        if (mHeaderView != null) {
            return 2;
        }
        return 1;
    }

    @Override
    public void destroy() {
        // Must run on the main thread and only once; a second call throws.
        Exec.assertMainThread();
        if (mIsDestroyed)
            throw new IllegalStateException("Already destroyed");
        mIsDestroyed = true;

        // Pending permission and login tasks are destroyed before the iterators, so their
        // callbacks cannot start new refreshes.
        mDestroyables.destroy();
        Scopes.leave(mScopeMain);

        // destroy iterators and clear lists
        for (SourceMetaData d : mSourceMetaDatas) {
            d.iterator.destroy();
            if (d.entries != null)
                d.entries.clear();
        }
        mAllEntries.clear();

        if (mDoDestroyExecs) {
            mExec.shutdown();
        }

        // null out listeners
        mOnClickedFile = null;
        mOnLongPressFileListener = null;
    }

    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public void setOnClickedFileListener(OnClickedFileListener listener) {
        mOnClickedFile = listener;
    }

    public void setOnLongPressFileListener(OnLongPressFileListener listener) {
        mOnLongPressFileListener = listener;
    }
}
