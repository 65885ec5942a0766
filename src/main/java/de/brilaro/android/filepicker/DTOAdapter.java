/*
 * Shows the children of one parent id from a data source as a paged list adapter. Rows are loaded
 * through an AsyncDTOIterator. refresh(), optionally after service permissions are granted, asks
 * the iterator to reload. Each data-set event is handled under the adapter's lock. For new pages,
 * image and video entries are prepared on a background task and then merged on the main thread
 * into full-length arrays sized by the iterator's estimated total. getView renders each slot
 * through the view getter, and showing a loading slot asks the iterator for the next page.
 * destroy() must run on the main thread; it stops pending work and shuts down only the executors
 * this adapter created.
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
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.log.Log;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Err;
import std.Lang;
import std.None;
import std.Panic;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.ExecutorService;
import std.concurrent.Scope;
import std.concurrent.Scopes;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModDsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModDsc;

/**
 * Nearly every member is synchronized, and every iterator, task and handler callback locks
 * DTOAdapter.this, so all mutable fields are guarded by the instance monitor.
 */
class DTOAdapter extends MVAbsAdapter implements Destroyable, IAdapterId, IAdapterViewSize {

	/**
	 * Called from updateAllEntries the first time it runs with a listener set, and again whenever
	 * the presence of any Regular entry flips.
	 */
	public interface OnHasFilesChangedListener {

		void onHasFilesChanged(boolean hasFiles);
	}

	/**
	 * One-shot callback: refresh stores it, and the first handled event runs it and clears it.
	 */
	public interface RunAfterNextDataEvent {

		void run(final IAsyncDTOIterator.DataSetChangedSignal signal);
	}

	public interface DataSourceAdapterListener {

		void onError(DTOAdapter adapter, Err<?> err);
	}

	/**
	 * The random suffix gives each adapter its own key in the shared loading view, so one adapter
	 * never enables or hides another adapter's indicator.
	 */
	private final String REFRESH_DATA_TAG = "REFRESH_DATA_" + UUID.randomUUID().toString();
	private final ExecutorService mExec;
	/**
	 * True only when the constructor created mExec, so destroy never shuts down an executor the
	 * caller passed in.
	 */
	private final boolean mDoDestroyExecs;
	private ListeningExecutorService mVideoExecutorService;
	private final boolean mDoDestroyVideoExecutorService;
	private RunAfterNextDataEvent mRunAfterNextDataEvent;
	/**
	 * Starts true so no page is requested before the first event arrives; every event resets it to
	 * false, allowing at most one outstanding requestNext.
	 */
	private boolean mIsRequestingNext = true;
	private ServicePermissions<?> mServicePermissions;
	private ServicePermissions.Feature[] mPermissions;
	/**
	 * Main-thread executor tied to mScope with Ignore, so callbacks that arrive after destroy
	 * leaves the scope are dropped.
	 */
	private final Executor mExecScopedMain;
	private final Destroyables mDestroyables;
	private final ISourceManager.ISource mSourceOfParentId;
	private final Id mParentId;
	private final IDataSourceViewGetter<?, ?, ?, ?, ?, Object, Object> mViewGetter;
	private final IFilePickerLoadingViewControl mLoadingView;
	private final DataSourceAdapterListener mListener;

	private final Scope mScope;
	/**
	 * Latest page handed over by an iterator event; updateAllEntries copies it into mAllEntries
	 * and then clears it.
	 */
	private List<DTO> mEntries;
	/**
	 * Length equals the iterator's estimated total; slots of pages not loaded yet hold null.
	 */
	private DTO[] mAllEntries;
	private Object[] mPreparedObjects; // objects prepared by prepareVideoObject or prepareImageObject
	private Object[] mAllPreparedObjects; // all prepared objects
	private Handler mHandler;
	private ContextProvider mContextProvider;
	private boolean mIsDestroyed = false;
	private Boolean mHasFiles;
	private OnHasFilesChangedListener mOnHasFilesChangedListener;
	private final AsyncDTOIterator mIterator;
	private boolean mPrepareViewsEnabled = false; // when this is enabled images and videos call prepareVideoObject and prepareImageObject.
	/**
	 * Set by refresh and read by logTimer to report how long loading took.
	 */
	private long mTimeLastRefresh;

	private String mDebugTag="DTOAdapter";



	/**
	 * Only logs when destroy was never called; it releases nothing, so destroy must be called
	 * explicitly.
	 */
	@Override
	protected void finalize() throws Throwable {



		if (!mIsDestroyed){
			Log.d(DTOAdapter.class, "I'm being finalized and was not destroy'd properly!!!");
		}

		super.finalize();



	}

	public DTOAdapter(final ContextProvider contextProvider, final ISourceManager.ISource sourceOfParentId, final IDataSourceViewGetter<View, ?, ?, ?, ?, Object, Object> viewGetter, final Id parentId,
			final IFilePickerLoadingViewControl loadingView, final DataSourceAdapterListener listener, DTMimeType.MimeType.Filter filter, final FilePickerSettings.Sorting sorting) {

		 this(contextProvider, sourceOfParentId, viewGetter, parentId, loadingView, listener, filter, null, null, sorting);
	}

	/**
	 * A null exec or videoExecutorService makes the adapter create and own that pool. The
	 * listeners and filter must be set up before any event arrives, so everything here happens
	 * under the instance lock.
	 */
	public DTOAdapter(final ContextProvider contextProvider, final ISourceManager.ISource sourceOfParentId, final IDataSourceViewGetter<?, ?, ?, ?, ?, Object, Object> viewGetter, final Id parentId,
			final IFilePickerLoadingViewControl loadingView, final DataSourceAdapterListener listener, DTMimeType.MimeType.Filter filter, final ExecutorService exec,
			final ListeningExecutorService videoExecutorService, final FilePickerSettings.Sorting sorting) {
		super();
		synchronized (this) {
			if (exec == null) {
				mExec = Exec.newFixedThreadPool(1, "Loading Pages", 1);
				mDoDestroyExecs = true;
			} else {
				mExec = exec;
				mDoDestroyExecs = false;
			}

			// Video pool size is half the cores, rounded down, with at least one thread: 8 cores
			// give 4 threads, 3 cores give 1, 1 core gives 1.
			if (videoExecutorService == null){
				int cores =  Runtime.getRuntime().availableProcessors();
				int threads = 1;
				if (cores>1){
					threads =cores/2;
				}
				mVideoExecutorService = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(threads,new NamedThreadFactory("viewVideoThread", 1, false)));
				mDoDestroyVideoExecutorService = true;
			}else{
				mVideoExecutorService = videoExecutorService;
				mDoDestroyVideoExecutorService = false;
			}


			mScope = Scopes.enter(this);
			mExecScopedMain = Exec.inScope(Exec.inMain(), Exec.WhenOutOfScope.Ignore, mScope);
			mDestroyables = new Destroyables();
			mSourceOfParentId = sourceOfParentId;
			mViewGetter = viewGetter;
			mEntries = Collections.emptyList();
			mIsRequestingNext = true;
			mHandler = new Handler(Looper.getMainLooper());
			mParentId = parentId;
			mLoadingView = loadingView;
			mListener = listener;
			mContextProvider = contextProvider;
			DSQuery.Query query = null;
			// With no caller filter, the source's own filter is used, which may be null. With both
			// filters, they are combined with and(). A caller filter alone is kept as is.
			if (filter == null) {
				filter = sourceOfParentId.getFilterMimeType().asNullable();
			} else if (sourceOfParentId.getFilterMimeType().isPresent()) {
				filter = filter.and(sourceOfParentId.getFilterMimeType().get());
			}

			// Six query variants: filter present or not, times ascending, unsorted, or descending
			// by last modified. Any other sorting value, null included, falls through to
			// descending.
			DTMimeType.MimeType mime = filter == null ? null : filter.getMimeType();
			if (filter != null) {
				if (sorting == FilePickerSettings.Sorting.LastModifiedAscedning) {
					query = Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModAsc.class).create(DSQuery.ProjectionBuilder.all(), parentId, mime); // XXX check mimetype handling
				} else if (sorting == FilePickerSettings.Sorting.DoNotSortByLastModified) {
					query = Queries.getMaster(QueryByFilterIdChildrenMimeType.class).create(DSQuery.ProjectionBuilder.all(), parentId, mime); // XXX check mimetype handling
				} else {
					query = Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModDsc.class).create(DSQuery.ProjectionBuilder.all(), parentId, mime); // XXX check mimetype handling
				}

			} else {
				if (sorting == FilePickerSettings.Sorting.LastModifiedAscedning) {
					query = Queries.getMaster(QueryByFilterIdChildrenSortLastModAsc.class).create(DSQuery.ProjectionBuilder.all(), parentId);
				} else if (sorting == FilePickerSettings.Sorting.DoNotSortByLastModified) {
					query = Queries.getMaster(QueryByFilterIdChildren.class).create(DSQuery.ProjectionBuilder.all(), parentId);
				} else {
					query = Queries.getMaster(QueryByFilterIdChildrenSortLastModDsc.class).create(DSQuery.ProjectionBuilder.all(), parentId);
				}

			}
			mIterator = new AsyncDTOIterator(mExec, sourceOfParentId.getDataSource(), query);
			try {
				// Each page request asks the data source for 100 more entries.
				mIterator.setRequestAdditionalSize(100);
			} catch (IAsyncDTOIterator.UnsupportedByDataSourceException e) {
				throw new NullPointerException();
			}
			// Progress can arrive off the main thread, so the update is posted to the main handler
			// and applied only while this adapter's loading tag is still enabled.
			mIterator.setProgressCallback((progress, processedDTOs) -> {
				synchronized (DTOAdapter.this) {
					if (mLoadingView != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
									mLoadingView.setProgress(REFRESH_DATA_TAG, progress, processedDTOs);
								}
							}
						});
					}
				}
			});
			mIterator.registerDataSetObserver(event -> {
				synchronized (DTOAdapter.this) {
					// already destroyed, only the loading indicator is hidden
					if (mIsDestroyed) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								synchronized (DTOAdapter.this) {
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
								}
							}
						});

						return;
					}
					// Any event, even a failure, allows the next LoadingPage view to request
					// another page.
					mIsRequestingNext = false;
					switch (event.getType()) {
						case Invalidated:
							// Preparation runs in the background and the result is applied on the
							// main thread. The destroyed check is repeated there because destroy
							// may run while preparation is in progress.
							prepareEntries(event.getEntries().get()).whenDone(Exec.inMain(), result -> {
								synchronized (DTOAdapter.this) {
									logTimer("invalidated");
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
									if (mIsDestroyed) {
										return Result.none();
									}
									// When preparation fails, an all-null array of the page's
									// length keeps the index access in updateAllEntries valid, and
									// rows are then drawn without prepared objects.
									mPreparedObjects = result.isOk() ? result.get() : new Object[event.getEntries().get().size()];
									mEntries = event.getEntries().get();
									updateAllEntries();
									// Invalidated replaces the data and notifies a full change,
									// while Appended below calls notifyDataSetAdded for a page
									// added to existing data.
									notifyDataSetChanged();

									if (mRunAfterNextDataEvent != null) {
										mRunAfterNextDataEvent.run(event.getType());
										mRunAfterNextDataEvent = null;
									}
									return Result.none();
								}
							});

							break;
						case Appended:
							prepareEntries(event.getEntries().get()).whenDone(Exec.inMain(), result -> {
								synchronized (DTOAdapter.this) {
									logTimer("appended");
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
									if (mIsDestroyed) {
										return Result.none();
									}
									mPreparedObjects = result.isOk() ? result.get() : new Object[event.getEntries().get().size()];
									mEntries = event.getEntries().get();
									updateAllEntries();
									notifyDataSetAdded();
									if (mRunAfterNextDataEvent != null) {
										mRunAfterNextDataEvent.run(event.getType());
										mRunAfterNextDataEvent = null;
									}
									return Result.none();
								}

							});

							break;
						case Failed:
							// Authentication or permission failures trigger a login through the
							// source. The task is tracked in mDestroyables so destroy cancels it,
							// and its result is delivered on the scoped main executor.
							if (event.getEntries().getErr().getType() == DSErr.DSErrType.AuthenticationDenied || event.getEntries().getErr().getType() == DSErr.DSErrType.PermissionDenied) {
								DTOAdapter.this.mDestroyables.addTask(sourceOfParentId.login(contextProvider)).whenDone(mExecScopedMain, r -> {
									synchronized (DTOAdapter.this) {
										if (r.hasErr()) {
											// A failed login is reported to the listener, and the
											// pending callback then runs with the Failed event.
											Lang.matchTrace(r.getErr(), Lang.unmatched(e -> dispatchErrListener(r.getErr())), Lang.isInterrupt(e -> dispatchErrListener(new DSErr
													(DSErr.DSErrType.AuthenticationDenied, r.getErr()))));
											if (mRunAfterNextDataEvent != null) {
												mRunAfterNextDataEvent.run(event.getType());
												mRunAfterNextDataEvent = null;
											}
										} else {
											//in case permission is denied still (even after login):
											if (event.getEntries().getErr().getType() == DSErr.DSErrType.PermissionDenied){
												dispatchErrListener(event.getEntries().getErr());
												if (mRunAfterNextDataEvent != null) {
													mRunAfterNextDataEvent.run(event.getType());
													mRunAfterNextDataEvent = null;
												}

											}else{
												// Passing the still-pending callback keeps it
												// waiting for the event of the reloaded data instead
												// of running it for this failure.
												refresh(mRunAfterNextDataEvent);
											}

										}
										return Result.none();
									}
								}).logErr();
							} else {
								dispatchErrListener(event.getEntries().getErr());
								if (mRunAfterNextDataEvent != null) {
									mRunAfterNextDataEvent.run(event.getType());
									mRunAfterNextDataEvent = null;
								}
							}
							// The indicator is hidden on the main thread in every Failed branch,
							// even while a login is still running.
							mHandler.post(() -> {
								synchronized (DTOAdapter.this) {
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
								}
							});

							break;
						// No data changes: only the indicator is hidden and the pending callback
						// runs, unless the adapter was destroyed meanwhile.
						case NoChanges:
							mHandler.post(() -> {
								synchronized (DTOAdapter.this) {
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
									if (mIsDestroyed) {
										return;
									}
									if (mRunAfterNextDataEvent != null) {
										mRunAfterNextDataEvent.run(event.getType());
										mRunAfterNextDataEvent = null;
									}
								}
							});

							break;
						default:
							// Any event type not handled above throws.
							throw new Panic("implement me " + event.getType());
					}
				}
			});
		}
	}


	/**
	 * Prints seconds since the last refresh with two decimals; for example, 1500 ms elapsed prints
	 * "1.50".
	 */
	private void logTimer(String message){
		long current = System.currentTimeMillis();
		String time = String.format("%.2f",((float)(current-mTimeLastRefresh)/(float)1000));
		Log.d(DTOAdapter.class, "### DTOAdatper Time " + message+ " after last refresh: " + time);
	}

	/**
	 * Returns an array as long as entries, aligned by index. Slots stay null when preparation is
	 * disabled, when an entry is neither Image nor Video, or when its preparation throws; that
	 * error is logged and the loop continues.
	 */
	private Task<Object[]> prepareEntries(List<DTO> entries) {
		return Task.create(Exec.inLimitedBackground(), () -> {
			Object[] data = new Object[entries.size()];
			if (mPrepareViewsEnabled) {
				for (int i = 0; i < entries.size(); i++) {
					// Checked before each entry so a cancelled task stops early with an
					// Interrupted error; the handlers then fall back to an all-null array.
					if (Thread.interrupted()) {
						return Result.<Object[], AsyncErr>err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
					}
					final DTO entry = entries.get(i);
					IDataSourceViewGetter.ViewType viewType = Utils.getItemViewTypeEnum(entry);

					try {
						if (viewType == IDataSourceViewGetter.ViewType.Image) {
							data[i] = mViewGetter.prepareImageObject(i, entry);
						} else if (viewType == IDataSourceViewGetter.ViewType.Video) {
							data[i] = mViewGetter.prepareVideoObject(i, entry);
						}

					} catch (Throwable t) {
						String id = entry.toString();
						Log.e(DTOAdapter.class, "Error during preparing entity: " + id, t);
					}

				}
			}
			return Result.<Object[], AsyncErr>ok(data);
		}).logErr();
	}

	/**
	 * Returns None so it can be used as the value of the lambdas passed to Lang.matchTrace.
	 */
	private synchronized None dispatchErrListener(final Err<?> err) {
		mListener.onError(this, err);
		return None.NIL;
	}

	public synchronized Id getParentId() {
		return mParentId;
	}

	public ISourceManager.ISource getSourceOfParentId() {
		return mSourceOfParentId;
	}

	/**
	 * Must be called only from the main thread. Updates the array of all entries from mIterator and the
	 * newly prepared objects (handled from the mIterator event). We assume that only whole pages are
	 * appended and no parts of a page. <br> We also assume that new entries are filled from the
	 * beginning of the page.
	 */
	private synchronized void updateAllEntries() {
		Exec.assertMainThread();
		// offset is the estimated number of entries before the current page, so the page lands at
		// its absolute position; with a total of 250 and a 50-entry page starting at 200, the page
		// fills slots 200 to 249.
		int offset = (int) mIterator.getEstimatedSizeTillFirst();
		int count = (int) mIterator.getEstimatedSizeTotal();
		// If the total changes, both arrays are reallocated and offset resets to 0. Earlier pages
		// are dropped and the current page is written from slot 0; for example, the total growing
		// from 200 to 300 rebuilds both arrays.
		if (mAllEntries == null || count != mAllEntries.length) { // new complete entries ?
			mAllEntries = new DTO[count];
			mAllPreparedObjects = new Object[count];
			offset = 0;
		}

		for (int i = 0; i < mEntries.size(); i++) {
			mAllEntries[offset] = mEntries.get(i);
			// mPreparedObjects must be set and at least as long as mEntries. The event handlers
			// assign it before each call, using an all-null array when preparation fails.
			mAllPreparedObjects[offset] = mPreparedObjects[i];
			offset++;
		}
		mEntries.clear();
		mPreparedObjects = null;
		// The scan runs only while a listener is set. It stops at the first Regular entry, and the
		// listener fires only when the result differs from the last value it was told.
		if (mOnHasFilesChangedListener != null) {
			boolean hasFiles = false;
			for (final DTO dto : mAllEntries) {
				// slots of pages not loaded yet are empty
				if (dto == null) {
					continue;
				}
				DTEntryType.EntryType type = dto.get(DTEntryType.class).get();
				if (type == DTEntryType.EntryType.Regular) {
					hasFiles = true;
					break;
				}
			}
			if (mHasFiles == null || mHasFiles.booleanValue() != hasFiles) {
				mHasFiles = hasFiles;
				mOnHasFilesChangedListener.onHasFilesChanged(hasFiles);
			}

		}
	}

	/**
	 * Stored for refresh, which then requests each feature before reloading.
	 */
	public synchronized void requireFeatures(final ServicePermissions<?> servicePermissions, final ServicePermissions.Feature... permission) {
		mServicePermissions = servicePermissions;
		mPermissions = permission;

	}

	/**
	 * Records the start time, shows the indicator, and stores the callback only when it is
	 * non-null, so refresh(null) keeps an earlier pending one. With features set, each feature is
	 * requested and each granted one triggers its own requestRefresh; denied ones are only logged.
	 */
	public synchronized void refresh(final RunAfterNextDataEvent runnable) {

		mTimeLastRefresh = System.currentTimeMillis();

		new Handler(Looper.getMainLooper()).post(() -> {
			if (!mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
				mLoadingView.enabledLoading(REFRESH_DATA_TAG, true, true);
			}
		});

		if (runnable != null) {
			mRunAfterNextDataEvent = runnable;
		}
		if (mServicePermissions != null) {
			for (final ServicePermissions.Feature feature : mPermissions) {
				mDestroyables.addTask(mServicePermissions.request(feature)).whenDone(mExecScopedMain, result -> {
					synchronized (DTOAdapter.this) {
						if (result.isOk()) {
							mIterator.requestRefresh();
						} else {
							LoggerFactory.getLogger(getClass()).warn("permissions denied by user or system " + feature);
						}
						return Result.none();
					}
				});
			}
		} else {
			mIterator.requestRefresh();
		}
	}

	/**
	 * Returns 0 before the first data arrives and after destroy, because mAllEntries is null in
	 * both cases.
	 */
	@Override
	public synchronized int getCount() {
		if (mAllEntries == null) {
			return 0;
		}
		return mAllEntries.length;
	}

	@Override
	public synchronized DTO getItem(int position) {
		if (mIsDestroyed) {
			throw new IllegalStateException("Already destroyed");
		}
		return mAllEntries[position];
	}

	private synchronized Object getPreparedObject(int position) {
		return mAllPreparedObjects[position];
	}

	@Override
	public synchronized long getItemId(int position) {
		// Unloaded slots get negative ids so they never match loaded ones. Position 5 unloaded
		// gives -5; loaded with 100 entries before the page, it gives 105.
		if (getItem(position) == null) {
			return -position;
		}
		return position + mIterator.getEstimatedSizeTillFirst();
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		checkDestroyed();
		View retval = null;
		IDataSourceViewGetter.ViewType viewType = getItemViewTypeEnum(position);
		DTO dto = getItem(position);
		Object objectPreparedForView = getPreparedObject(position);

		switch (viewType) {
			case LoadingPage:
				// The flag is set here and cleared by the next event, so only one page request is
				// pending at a time; the request is posted to run after the current getView.
				if (!mIsRequestingNext) {
					mIsRequestingNext = true;
					mHandler.post(() -> mIterator.requestNext());
				}
				retval = mViewGetter.getViewLoadingPage(convertView, parent, false);
				break;
			case Folder:
				retval = mViewGetter.getViewDirectory(position, dto, convertView, parent, false, mVideoExecutorService);
				break;
			case Image:
				retval = mViewGetter.getViewImage(position, DTOContainer.CreateOk(dto), convertView, parent, false, objectPreparedForView);
				break;
			case Video:
				retval = mViewGetter.getViewVideo(position, dto, convertView, parent, false, mVideoExecutorService, objectPreparedForView);
				break;
			case Regular:
			default:
				retval = mViewGetter.getViewRegular(position, dto, convertView, parent, false);
				break;
		}
		return retval;
	}

	/**
	 * Same dispatch as getView but with the measure flag set to true. A loading slot here never
	 * triggers a page request.
	 */
	@Override
	public synchronized View getSize(int position, View convertView, ViewGroup parent) {
		checkDestroyed();
		View retval = null;

		IDataSourceViewGetter.ViewType viewType = getItemViewTypeEnum(position);
		Object objectPreparedForView = getPreparedObject(position);

		switch (viewType) {
			case LoadingPage:
				retval = mViewGetter.getViewLoadingPage(convertView, parent, true);
				break;
			case Folder:
				retval = mViewGetter.getViewDirectory(position, getItem(position), convertView, parent, true, mVideoExecutorService);
				break;
			case Image:
				retval = mViewGetter.getViewImage(position, DTOContainer.CreateOk(getItem(position)), convertView, parent, true, objectPreparedForView);
				break;
			case Video:
				retval = mViewGetter.getViewVideo(position, getItem(position), convertView, parent, true, mVideoExecutorService, objectPreparedForView);
				break;
			case Regular:
			default:
				retval = mViewGetter.getViewRegular(position, getItem(position), convertView, parent, true);
				break;
		}
		return retval;
	}

	@Override
	public synchronized int getItemViewType(int position) {
		checkDestroyed();
		// Out-of-range and loading slots both report -1; every other slot reports its ViewType
		// ordinal.
		if (position >= getCount()) {
			// position out of range
			return -1;
		}
		IDataSourceViewGetter.ViewType viewType = getItemViewTypeEnum(position);
		if (viewType == IDataSourceViewGetter.ViewType.LoadingPage) {
			return -1;
		}
		return viewType.ordinal();
	}

	private synchronized IDataSourceViewGetter.ViewType getItemViewTypeEnum(int position) {
		return Utils.getItemViewTypeEnum(getItem(position));
	}

	@Override
	public synchronized int getViewTypeCount() {
		return IDataSourceViewGetter.ViewType.values().length;
	}

	synchronized void checkDestroyed() {
		if (mIsDestroyed) {
			throw new IllegalStateException("Already destroyed");
		}
	}

	@Override
	public synchronized void destroy() {
		// Runs on the main thread, and repeat calls do nothing. Tracked tasks and the iterator
		// stop first, so no new events are handled. Nulling mAllEntries makes getCount return 0.
		// Only the executors this adapter created are shut down, and leaving the scope drops any
		// pending scoped callbacks.
		Exec.assertMainThread();
		if (mIsDestroyed) {
			return;
		}
		mIsDestroyed = true;
		mDestroyables.destroy();
		mIterator.destroy();
		mEntries.clear();
		if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
			mLoadingView.disableLoading(REFRESH_DATA_TAG);
		}
		mAllEntries = null;
		if (mDoDestroyExecs) {
			mExec.shutdown();
		}
		if (mDoDestroyVideoExecutorService){
			mVideoExecutorService.shutdown();
		}
		Scopes.leave(mScope);
	}

	@Override
	public synchronized Result<Id, DSErr> getId(int position) {
		// A slot whose page is not loaded yet yields a ResourceNotFound error instead of an id.
		if (getItem(position) == null) {
			return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
		}
		return getItem(position).get(DTId.class);
	}

	public synchronized void setOnHasFilesChangedListener(final OnHasFilesChangedListener listener) {
		mOnHasFilesChangedListener = listener;
	}


	/**
	 * Read by prepareEntries when the background task runs, so the change affects pages prepared
	 * after it and not pages already shown.
	 */
	public synchronized void setPrepareViewsEnabled(boolean enabled){
		mPrepareViewsEnabled = enabled;
	}

}
