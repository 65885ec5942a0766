/*
 * Hosts a file picker made of two child views, a root view that lists sources and a files view,
 * inside one container frame that also holds a loading overlay. Navigation marks the target view
 * as pending, loads it, and on success makes it active on the main thread and swaps its view into
 * the content frame. Events from both child views pass through shared dispatch methods to the
 * listener lists filled by the register methods. load() must be called within five seconds of
 * construction or a delayed check throws, and destroy() tears down views, selection, listeners,
 * worker threads and scopes.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.fileselection.FileSelection;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import std.Err;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Scope;
import std.concurrent.Scopes;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

public class ImplFilePickerBasic implements IFilePicker {

    /**
     * Key for this instance's entry in the loading view; the random suffix keeps it apart from
     * keys used by the child views that share mLoadingView. It is enabled in the constructor and
     * disabled in load() once the first view has resolved.
     */
    private final String LV_LOAD_FP = "LV_LOAD_FP_" + UUID.randomUUID().toString();
    private final ContextProvider mContextProvider;
    private final ServicePermissions<?> mServicePermissions;
    private final LayoutFrame mViewContent;

    private final ISourceManager.OnErrFixedListener mOnErrFixedListenerListener;
    private final ViewFilePickerLoading mLoadingView;
    /**
     * Entered in the constructor and left in destroy(); the two executors below are bound to it,
     * and only the files view receives them.
     */
    private final Scope mScope;
    private final Executor mScopedMain;
    /**
     * Background work bound to the scope is interrupted once the scope is left, whereas
     * main-thread work is ignored.
     */
    private final Executor mScopedLimited;

    private final IFileSelection mSelection;
    private final ContainerView mViewContainer;
    /**
     * Registration never checks for duplicates, so a listener added twice is called twice per
     * event.
     */
    private List<OnChangeIdListener> mListenerOnChangeId = new ArrayList<>();
    private List<OnChangeLocNameListener> mListenerOnChangeLocName = new ArrayList<>();
    private List<OnLongPressListener> mListenerOnLongPress = new ArrayList<>();
    private List<OnClickListener> mListenerOnClickListener = new ArrayList<>();
    private List<OnDoubleClickListener> mListenerOnDoubleClickListener = new ArrayList<>();
    private List<OnHasFilesChangedListener> mListenerOnHasFilesChangedListener = new ArrayList<>();
    private FilePickerSettings.ViewTypeFiles mViewTypeFiles;

    /**
     * mViewActive is the view currently shown. mViewNext is the view being loaded: it is set
     * before a load starts and cleared by switchView(). getFPView() prefers mViewNext, so calls
     * made during navigation reach the target view.
     */
    private IFilePickerView mViewActive;
    private IFilePickerView mViewRoot;
    private IFilePickerView mViewFiles;
    private IFilePickerView mViewNext;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;
    private boolean mGrayOutOfflineSources = false;
    /**
     * onOpenDirectory() forks its retry loops into this group so that destroy() can kill them all
     * at once.
     */
    private ThreadGroup mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), ImplFilePickerBasic.class.getName());
    private boolean mCurrentLocationHasFiles = false;
    /**
     * If set, it runs after every successful switch to the sources view.
     */
    private Runnable mOnSourceViewLoaded = null;

    List<IBitmapInfoProvider> mBitmapInfoProviders = new ArrayList<>();
    Rect mContentPadding = new Rect();

    DTMimeType.MimeType.Filter mMimeTypeFilter;
    IFilePicker.SelectionStartMode mSelectionStartMode;

    ImplFilePickerBasic(final ContextProvider contextProvider, ServicePermissions<?> servicePermissions,
                        FilePickerSettings.ViewTypeRoot root, FilePickerSettings.ViewTypeFiles viewTypeFiles, IFileSelection fileSelection) {

        mContextProvider = contextProvider;

        // The picker itself is entered as a scope here, and destroy() leaves both it and mScope.
        mScope = Scopes.enter(this);
        mScopedMain = Exec.inScope(Exec.inMain(), Exec.WhenOutOfScope.Ignore, mScope);
        mScopedLimited = Exec.inScope(Exec.inLimitedBackground(), Exec.WhenOutOfScope.Interrupt, mScope);

        mServicePermissions = servicePermissions;

        mViewContent = new LayoutFrame(contextProvider.getContext());
        mViewContainer = new ContainerView(contextProvider.getContext());
        mViewContainer.addView(mViewContent, -1, -1);

        // With no selection passed in, a new FileSelection is created here; in both cases
        // destroy() calls destroy() on it.
        if (fileSelection == null) {
            Exec.from(MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(1, new NamedThreadFactory("fileSelectionAddThread", 5, false))));
            Exec.from(MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(1, new NamedThreadFactory("fileSelectionRemoveThread", 5, false))));
            mSelection = new FileSelection();
        } else {
            mSelection = fileSelection;
        }

        mViewContainer.setMinimumHeight(10);
        // Whenever the source manager reports a data-source error as fixed, the current view's
        // data is invalidated so it reloads; destroy() unregisters this.
        mOnErrFixedListenerListener = SM.get().registerOnDSErrFixed((id, dto, err) -> {
            notifyDataSetInvalidated();
        });
        //the internal loading view
        mLoadingView = new ViewFilePickerLoading(contextProvider.getContext());
        mViewContainer.addView(mLoadingView, -1, -1);

        mViewTypeFiles = viewTypeFiles;

        // Order matters: both init methods read mLoadingView and the files view type, so those
        // must be assigned first. Both child views are built up front and reused for all later
        // navigation.
        mViewRoot = initViewRoot(contextProvider, root);
        mViewFiles = initViewFiles(contextProvider, mViewTypeFiles);

        //until our real views are loaded, we show some initial loading
        mLoadingView.enabledLoadingTimeout(LV_LOAD_FP, true, false);
        // Runs on the container's handler after 5000 ms; a picker destroyed before then skips the
        // check.
        mViewContainer.postDelayed(() -> {
            if (mDestroyed) {
                return;
            }
            //fail loudly if load() has not been called in time
            if (!mLoaded) {
                throw new IllegalStateException("You have to call load(@Nullable LocationSettings settings), otherwise the file picker won't appear");
            }
        }, 5 * 1000);
    }

    private IFilePickerView initViewRoot(ContextProvider contextProvider, FilePickerSettings.ViewTypeRoot viewTypeRoot) {
        IFilePickerView ret;
        // ScrollListHorz and CenteredGrid share FilePickerViewSources, where opening a source goes
        // straight to the files view. FlattenOut expects the settings to be a VTR_FlattenOut and
        // routes directory opens through onOpenDirectory() and its retry loop. Any other type
        // throws.
        switch (viewTypeRoot.getType()) {

            case ScrollListHorz:
            case CenteredGrid:
                final FilePickerViewSources filePickerViewSources = new FilePickerViewSources(mContextProvider, viewTypeRoot, mSelection);
                filePickerViewSources.setOnOpenSourceListener((source, id) -> switchToViewFiles(source, id));
                ret = filePickerViewSources;
                break;
            case FlattenOut:
                final FilePickerSettings.VTR_FlattenOut vtrFlattenOut = (FilePickerSettings.VTR_FlattenOut) viewTypeRoot;
                final FilePickerViewSourcesFlattenOut fpvfo = new FilePickerViewSourcesFlattenOut(
                        contextProvider, mServicePermissions, mLoadingView, mSelection, vtrFlattenOut, mViewTypeFiles);
                fpvfo.setOnOpenDirectoryListener((source, dto, view) -> onOpenDirectory(source, dto, view));
                ret = fpvfo;
                break;
            default:
                throw new IllegalStateException();
        }

        // Root-view events go to the same dispatchers as files-view events, so listeners see one
        // stream regardless of which view is shown.
        ret.setOnChangeIdListener((source, id) -> dispatchOnChangeId(source, id));
        ret.setOnChangeLocNameListener(id -> dispatchOnChangeLocName(id));
        ret.setOnHasFilesChangedListener(hasFiles -> dispatchOnHasFilesChanged(hasFiles));
        ret.setOnClickListener((source, dto, view) -> dispatchOnClickListener(source, dto, view));
        return ret;
    }

    /**
     * Runs on a forked thread in mThreads because it blocks. await().get() waits for the files
     * view to load; after success the directory's id becomes the files view's custom root. On
     * failure an error dialog is shown on the main thread: its fix callback sets the answer to
     * true, which retries the loop. The other callback sets it to false only if no answer exists
     * yet. response.get() waits for that answer, and false or an interrupt ends the loop.
     */
    protected void onOpenDirectory(ISourceManager.ISource source, DTO dto, View view) {
        final ThreadGroup threads = mThreads;
        Forked.forkInto(threads, () -> {
            while (true) {
                try {
                    switchToViewFiles(source, dto).await().get();
                    mViewFiles.setCustomRootId(dto.get(DTId.class).get());
                } catch (Throwable throwable) {

                    final ConditionalBoolean response = new ConditionalBoolean();
                    main.run(() -> {
                        Dlg.fixShowError(mContextProvider.getContext(), DSErr.auto(throwable), () -> response.set(true), success -> {
                            if (!response.isSet()) {
                                response.set(false);
                            }
                        }, Optional.none());
                    });
                    try {
                        if (response.get()) {
                            continue;
                        }
                        break;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Reached only after a successful switch, so the loop ends.
                break;
            }
        });
    }

    private void dispatchOnChangeId(ISourceManager.ISource source, Optional<Id> id) {
        for (OnChangeIdListener l : mListenerOnChangeId) {
            l.onHasChangedId(source, id);
        }
    }

    private void dispatchOnChangeLocName(Optional<String> locName) {
        for (OnChangeLocNameListener l : mListenerOnChangeLocName) {
            l.onHasChangedLocName(locName);
        }
    }

    /**
     * The value is cached first so that currentLocationHasFiles() reports the latest state even
     * when no listener is registered.
     */
    private void dispatchOnHasFilesChanged(boolean hasFiles) {
        mCurrentLocationHasFiles = hasFiles;
        for (OnHasFilesChangedListener l : mListenerOnHasFilesChangedListener) {
            l.onHasFilesChanged(hasFiles);
        }
    }

    private IFilePickerView initViewFiles(ContextProvider contextProvider, FilePickerSettings.ViewTypeFiles viewTypeFiles) {
        final FilePickerViewFiles filePickerViewFiles = new FilePickerViewFiles(contextProvider, viewTypeFiles, mScopedMain, mScopedLimited, mLoadingView, mSelection, mServicePermissions);
        bindViewFiles(filePickerViewFiles);

        return filePickerViewFiles;
    }

    void bindViewFiles(final FilePickerViewFiles ret) {
        // Going up past the top of the files view returns to the sources view.
        ret.setOnGoUpListener(() -> ImplFilePickerBasic.this.switchToViewSources());

        ret.setOnChangeIdListener((source, id) -> ImplFilePickerBasic.this.dispatchOnChangeId(source, id));
        ret.setOnChangeLocNameListener(name -> ImplFilePickerBasic.this.dispatchOnChangeLocName(name));
        ret.setOnHasFilesChangedListener(hasFiles -> ImplFilePickerBasic.this.dispatchOnHasFilesChanged(hasFiles));
        ret.setOnClickListener((source, dto, view) -> ImplFilePickerBasic.this.dispatchOnClickListener(source, dto, view));
    }

    void addBitmapInfoProvider(List<IBitmapInfoProvider> infoProviders) {
        mViewFiles.addBitmapInfoProvider(infoProviders);
    }

    /**
     * Returns null until the first switch has begun, because neither field is set before then.
     */
    private IFilePickerView getFPView() {
        if (mViewNext != null) {
            return mViewNext;
        }
        return mViewActive;
    }

    @Override
    public View getView() {
        return mViewContainer;
    }

    @Override
    public Task<None> goUp() {
        return getFPView().goUp();
    }

    /**
     * True only when the current view (pending first, else active) is not the root view. For
     * example, during a switch from files back to sources, mViewNext is the root view, so this
     * already returns false.
     */
    @Override
    public boolean canGoUp() {
        IFilePickerView v = getFPView();
        if (v == null) {
            return false;
        }

        if (mViewNext != null) {
            return mViewNext != mViewRoot;
        }

        return mViewActive != mViewRoot;
    }

    @Override
    public void destroy() {
        Scopes.leave(this);
        mViewFiles.destroy();
        mViewRoot.destroy();
        mSelection.destroy();
        mListenerOnChangeId.clear();
        mListenerOnLongPress.clear();
        mListenerOnChangeLocName.clear();
        mListenerOnClickListener.clear();
        mListenerOnDoubleClickListener.clear();
        // Killing the thread group runs on its own thread so destroy() does not wait for it; an
        // interrupt there is ignored.
        Forked.fork(() -> {
            try {
                Interrupt.killThreadGroup(mThreads);
            } catch (InterruptedException e) {

            }
        });
        SM.get().unregisterListener(mOnErrFixedListenerListener);
        Scopes.leave(mScope);
        // Set last; the delayed load check in the constructor returns early once this is true.
        mDestroyed = true;
    }

    @Override
    public IFileSelection getSelection() {
        return mSelection;
    }

    @Override
    public void setLoadingTextColor(int textColor) {
        mLoadingView.setTextColor(textColor);
    }

    @Override
    public void setLoadingDrawable(Drawable loadingDrawable) {
        mLoadingView.setBackgroundDrawable(loadingDrawable);
    }

    @Override
    public void setLoadingAlpha(float alpha) {
        mLoadingView.setAlpha(alpha);
    }

    @Override
    public Optional<Id> getCurrentLocation() {
        return getFPView() == null ? Optional.none() : getFPView().getCurrentLocation();
    }

    /**
     * Selects the current location's id as a whole in the selection and does nothing when there is
     * no location. The returned task always completes ok with an empty list, not with the selected
     * items.
     */
    @Override
    public Task<List<DTOContainer>> selectAllInCurrentLocation() {
        final Optional<Id> loc = getCurrentLocation();
        if (loc.isPresent()) {
            mSelection.select(loc.get());
        }
        return Task.create(Result.ok(new ArrayList<>()));
    }

    @Override
    public Task<List<DTOContainer>> deselectAllInCurrentLocation() {
        final Optional<Id> loc = getCurrentLocation();
        if (loc.isPresent()) {
            mSelection.deselect(loc.get());
        }
        return Task.create(Result.ok(new ArrayList<>()));
    }

    /**
     * mLoaded is set first so the five-second check passes. Null settings or a sources location
     * show the sources view; for a sources location, the root view is then loaded again with the
     * settings so it can navigate there. Otherwise the custom root is applied before the files
     * view loads, and on failure the picker falls back to the sources view. Every path disables
     * the initial loading entry only after its last switch completes, whether or not that switch
     * succeeded.
     */
    @Override
    public void load(LocationSettings settings) {
        mLoaded = true;
        if (settings == null || settings.isSourcesLocation()) {
            switchToViewSources().whenDone(Exec.inMain(), result -> {
                if (!result.isOk()) {
                    result.logErr();
                } else if (settings != null) {
                    if (settings.isSourcesLocation()) {//trigger navigation to location, if possible
                        mViewRoot.load(settings);
                    }
                }
                mLoadingView.disableLoading(LV_LOAD_FP);
                return Result.none();
            });
        } else {
            final Task<None> task;
            if (settings.getRoot().isPresent()) {
                mViewFiles.setCustomRootId(settings.getRoot().get());
            }
            task = switchToViewFiles(settings);
            task.whenDone(Exec.inMain(), result -> {
                        if (!result.isOk()) {
                            result.logErr();
                            switchToViewSources().whenDone(Exec.inMain(), fallbackResult -> {
                                mLoadingView.disableLoading(LV_LOAD_FP);
                                return Result.none();
                            });
                        } else {
                            mLoadingView.disableLoading(LV_LOAD_FP);
                        }
                        return Result.none();
                    }
            );
        }
    }

    /**
     * Marks the root view as pending and clears its error queue before loading, so errors left
     * from earlier loads do not surface. On success, the returned view is made active on the main
     * thread; on failure the error is logged and passed on in the returned task.
     */
    private Task<None> switchToViewSources() {
        final IFilePickerView v = mViewRoot;
        mViewNext = v;

        // Only the list/grid sources view supports graying out offline sources; the flattened view
        // is left as it is.
        if (v instanceof FilePickerViewSources) {
            ((FilePickerViewSources) v).setGrayoutOfflineSources(mGrayOutOfflineSources);
        }
        mViewRoot.clearErrorQueue();

        final Task<None> task = mViewRoot.load(null).whenDone(Exec.inMain(), result -> {

            if (result.isOk()) {
                switchView(v, result.get());
                if (mOnSourceViewLoaded != null) {
                    mOnSourceViewLoaded.run();
                }
                return Result.none();
            } else {
                result.logErr();
                return Result.err(result.getErr());
            }

        });
        return task;
    }

    private Task<None> switchToViewFiles(ISourceManager.ISource source, Id id) {
        return switchToViewFiles(new LocationSettings(source, id, null, null));
    }

    /**
     * The DTO must carry an id; the Optional is read with get().
     */
    private Task<None> switchToViewFiles(ISourceManager.ISource source, DTO dto) {
        return switchToViewFiles(new LocationSettings(source, dto.get(DTId.class).get(), null, null));
    }

    /**
     * Same pattern as switchToViewSources(), but for the files view and with the given location.
     */
    private Task<None> switchToViewFiles(LocationSettings location) {
        final IFilePickerView v = mViewFiles;
        mViewNext = v;
        mViewFiles.clearErrorQueue();
        return mViewFiles.load(location).whenDone(Exec.inMain(), result -> {

            if (result.isOk()) {
                switchView(v, result.get());
                return Result.none();
            } else {
                result.logErr();
                return Result.err(result.getErr());
            }
        });
    }

    /**
     * Clears the pending marker, then notifies the old view with onViewRemove() only if it differs
     * from the new one, so reloading the view already shown does not count as a removal. The new
     * view fills the content frame through its full-size layout params.
     */
    private synchronized Result<None, Err<?>> switchView(IFilePickerView filePickerView, View view) {
        mViewNext = null;
        if (mViewActive != null && mViewActive != filePickerView) {
            mViewActive.onViewRemove();
        }
        mViewActive = filePickerView;
        mViewContent.switchView(true, view, new LayoutLinear.LayoutParams(-1, -1), false);

        return Result.none();
    }

    /**
     * A long press with at least one listener calls onHasLongPressed on each listener. In every
     * other case, including the release after a press, onUpAfterLongPress goes to each listener;
     * with an empty list nothing happens.
     */
    void dispatchOnLongPressListener(ISourceManager.ISource source, DTO dto, View view, boolean hasLongPressed) {
        if (hasLongPressed && mListenerOnLongPress.size() > 0) {
            for (OnLongPressListener l : mListenerOnLongPress) {
                l.onHasLongPressed(source, dto, view);
            }
        } else {
            for (OnLongPressListener l : mListenerOnLongPress) {
                l.onUpAfterLongPress(source, dto, view);
            }
        }
    }

    /**
     * Returns whether any listener received the click: false with none registered, so the calling
     * view can handle the click itself.
     */
    private boolean dispatchOnClickListener(ISourceManager.ISource source, DTO dto, View view) {
        if (mListenerOnClickListener.size() < 1) {
            return false;
        }

        for (OnClickListener l : mListenerOnClickListener) {
            l.onHasClickedFile(source, dto, view);
        }
        return true;
    }

    boolean dispatchOnDoubleClickListener(ISourceManager.ISource source, DTO dto, View view) {
        if (mListenerOnDoubleClickListener.size() < 1) {
            return false;
        }

        for (OnDoubleClickListener l : mListenerOnDoubleClickListener) {
            l.onDoubleClick(source, dto, view);
        }
        return true;
    }

    @Override
    public OnChangeIdListener registerOnChangeIdListener(OnChangeIdListener listener) {
        mListenerOnChangeId.add(listener);
        return listener;
    }

    /**
     * The bridge to the files view is installed only when the first listener arrives; later
     * listeners are only added to the list. The root view never gets this bridge.
     */
    @Override
    public OnLongPressListener registerOnLongPressListener(OnLongPressListener listener) {
        if (mListenerOnLongPress.size() < 1) {
            mViewFiles.setLongPressListener(new OnLongPressListener() {
                @Override
                public void onHasLongPressed(ISourceManager.ISource source, DTO dto, View view) {
                    dispatchOnLongPressListener(source, dto, view, true);
                }

                @Override
                public void onUpAfterLongPress(ISourceManager.ISource source, DTO dto, View view) {
                    dispatchOnLongPressListener(source, dto, view, false);
                }
            });
        }
        mListenerOnLongPress.add(listener);
        return listener;
    }


    @Override
    public OnDoubleClickListener registerOnDoubleClickListener(OnDoubleClickListener listener) {
        // Same lazy bridging as for long presses: the first registration hooks the files view, and
        // later ones only join the list.
        if (mListenerOnDoubleClickListener.size() < 1) {
            mViewFiles.setDoubleClickListener((source, dto, view) -> {
                dispatchOnDoubleClickListener(source, dto, view);
            });
        }
        mListenerOnDoubleClickListener.add(listener);
        return listener;
    }

    @Override
    public OnChangeLocNameListener registerOnChangeLocNameListener(OnChangeLocNameListener listener) {
        mListenerOnChangeLocName.add(listener);
        return listener;
    }

    @Override
    public OnClickListener registerOnClickListener(OnClickListener listener) {
        mListenerOnClickListener.add(listener);
        return listener;
    }

    @Override
    public OnHasFilesChangedListener registerOnHasFilesChangedListener(OnHasFilesChangedListener listener) {
        mListenerOnHasFilesChangedListener.add(listener);
        return listener;
    }

    /**
     * Goes to the pending view if a switch is under way, otherwise to the active one.
     */
    public void notifyDataSetInvalidated() {
        getFPView().notifyDataSetInvalidated();
    }

    @Override
    public void notifyDataSetChanged() {
        getFPView().notifyDataSetChanged();
    }

    /**
     * Stored and pushed to both child views, so the filter also holds for whichever view is loaded
     * later.
     */
    @Override
    public void setFilterMimeType(DTMimeType.MimeType.Filter mimeTypeFilter) {
        mMimeTypeFilter = mimeTypeFilter;
        mViewRoot.setFilterMimeType(mimeTypeFilter);
        mViewFiles.setFilterMimeType(mimeTypeFilter);
    }

    @Override
    public Optional<LocationSettings> getLocationSettings() {
        return getFPView() == null ? Optional.none() : getFPView().getLocation();
    }

    /**
     * Like the mime-type filter, the mode is pushed to both child views.
     */
    public void setSelectionStartMode(SelectionStartMode selectionStartMode) {
        mSelectionStartMode = selectionStartMode;
        mViewRoot.setSelectionStartMode(selectionStartMode);
        mViewFiles.setSelectionStartMode(selectionStartMode);
    }

    @Override
    public MVW_BasicScrollList getScrollListForDnD() {
        return getFPView().getScrollListForDnD();
    }

    @Override
    public boolean currentLocationHasFiles() {
        return mCurrentLocationHasFiles;
    }

    /**
     * Outer frame holding the content frame and the loading overlay. Its overrides below skip
     * saving and restoring the view hierarchy state, so the framework neither writes nor reapplies
     * saved state for any child view under it.
     */
    public static class ContainerView extends FrameLayout {
        public ContainerView(Context context) {
            this(context, null);
        }

        public ContainerView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void saveHierarchyState(SparseArray<Parcelable> container) {
            //the view hierarchy state is not saved
        }

        @Override
        public void restoreHierarchyState(SparseArray<Parcelable> container) {
            //the view hierarchy state is not restored
        }
    }

    /**
     * Contract shared by the root and files views. load() resolves to the View that switchView()
     * places into the content frame, and getLocation()/getCurrentLocation() describe what that
     * view currently shows.
     */
    interface IFilePickerView {

        Optional<LocationSettings> getLocation();

        Optional<Id> getCurrentLocation();

        Task<None> goUp();

        Task<View> load(LocationSettings settings);

        void setOnChangeIdListener(OnChangeIdListener onChangeIdListener);

        void destroy();

        void setOnChangeLocNameListener(OnChangeLocNameListener onChangeLocNameListener);

        void setOnClickListener(OnClickListener onClickListener);

        void setOnHasFilesChangedListener(OnHasFilesChangedListener onHasFilesChangedListener);

        void notifyDataSetInvalidated();

        void notifyDataSetChanged();

        MVW_BasicScrollList getScrollListForDnD();

        void setDoubleClickListener(OnDoubleClickListener onDoubleClickListener);

        void setLongPressListener(OnLongPressListener onLongPressListener);

        void clearErrorQueue();

        void onViewRemove();

        void setFilterMimeType(DTMimeType.MimeType.Filter mimeTypeFilter);

        void addBitmapInfoProvider(List<IBitmapInfoProvider> infoProviders);

        void setCustomRootId(Id id);

        void setSelectionStartMode(SelectionStartMode selectionStartMode);

        interface OnGoUpListener {
            void onGoUp();
        }

    }
}
