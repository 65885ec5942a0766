/*
 * Shows the contents of one directory of a storage source in one of three scrolling widgets, and
 * turns taps, long presses and going up into directory changes, file selection or listener calls.
 * All navigation ends in the source overload of setDataSourceAdapter, which must run on the main
 * thread: it builds a new DTOAdapter, swaps it into the widget, destroys the old adapter and
 * refreshes the new one. The string overload, goUp and load first resolve their target on the
 * limited executor and finish on the main executor. Some state lives across loads: the first
 * visible item remembered per directory, a stack of locations that loaded without error, and a
 * sequence counter that drops stale lookups. Adapter errors go through handleDTOError, which falls
 * back to the last working location, hands over to the go-up listener, or shows a retry dialog
 * through a joined error queue.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ExperienceVert;
import de.brilaro.android.core.ui.mvw.widgets.MVW_GridVertFixedSize;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListHorz;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.datasourceviewgetter.ImplDataSourceViewGetter;
import de.brilaro.android.filepicker.FilePickerSettings.VTF_ExperienceVert;
import de.brilaro.android.filepicker.FilePickerSettings.VTF_GridVertFixedSize;
import de.brilaro.android.filepicker.FilePickerSettings.VTF_Scroll;
import de.brilaro.android.filepicker.FilePickerSettings.VTF_ScrollListHorz;
import de.brilaro.android.filepicker.FilePickerSettings.ViewTypeFiles;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import std.Destroyable;
import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;

/**
 * A basic IFilePickerView implementation for List and Grid.
 */
public class FilePickerViewFiles implements ImplFilePickerBasic.IFilePickerView {

    /**
     * Unique per instance, so the loading view tags built from it ("load(LS) ", "goUp() " or
     * "doClick(...) " plus this value) never collide with another picker's tags. Each caller
     * disables its tag, arms a timeout under it, and disables it again when its load completes.
     */
    private final String LV_SET_ADAPTER = "SET_DTO_ADAPTER_" + UUID.randomUUID().toString();
    /**
     * Incremented by each directory lookup in the string overload of setDataSourceAdapter. A
     * lookup whose result arrives after a newer one has started is dropped. Example: lookup A
     * takes 1 and lookup B takes 2; when A's DTO arrives the counter reads 2, so A does not
     * replace B's adapter.
     */
    private final AtomicInteger mSequenceNumberSetDataSourceAdapter = new AtomicInteger(0);

    private final ContextProvider mContextProvider;
    /**
     * mScopedMain runs the stages that touch the widget and the listeners; mScopedLimited runs the
     * blocking lookups such as SM.getDTO and path resolution.
     */
    private final Executor mScopedMain;
    private final Executor mScopedLimited;
    private final ViewFilePickerLoading mLoadingView;
    private final IFileSelection mSelection;
    private final ServicePermissions<?> mServicePermissions;
    private final ViewTypeFiles mViewType;
    /**
     * One view getter is shared by every adapter this class creates. Its padding, listeners, quad
     * mode and directory mime filter are set here and in setDataSourceAdapter, so each setting
     * reaches all adapters built after it.
     */
    private IDataSourceViewGetter mViewGetter;
    /**
     * Selection state handler bound to the current adapter. It is replaced each time a new adapter
     * is installed and removed from the widget in onViewRemove.
     */
    private MCSHFileSelection mMCSHFileSelection;
    /**
     * One of MVW_GridVertFixedSize<DTOAdapter>, MVW_ScrollListHorz<DTOAdapter> or MVW_ExperienceVert<DTOAdapter>.
     */
    private MVW_BasicScrollList<DTOAdapter> mFPView;
    /**
     * Just for deciding, if the set directory adapter differs from the existing.
     */
    private Id mLastDirectoryId;
    /**
     * Picker-wide mime constraint, combined with each source's own filter by redefineFilter; null
     * means no picker constraint. It is read only when a new adapter is built.
     */
    private DTMimeType.MimeType.Filter mMimeTypeFilter = null;
    private IFilePicker.OnChangeIdListener mOnChangeIdListener;
    private IFilePicker.OnChangeLocNameListener mOnChangeLocNameListener;
    private ImplFilePickerBasic.IFilePickerView.OnGoUpListener mOnGoUpListener;
    private IFilePicker.OnHasFilesChangedListener mOnHasFilesChangedListener;
    // full path of current source root directory. used by OnChangeLocNameListener.
    private String mMostReadablePathOfRootDirectory;
    /**
     * When set, goUp treats this directory like the source root and hands control to the go-up
     * listener instead of leaving it.
     */
    private Id mCustomRootId;
    /**
     * Pushed after each successful refresh, popped by goToLastWorkingId as the fallback target
     * after errors, and cleared by setRootAdapter.
     */
    private Stack<LastWorkingLocation> mLastWorkingIds = new Stack();
    /**
     * Maps a directory id to the id of the item that was first visible when that directory was
     * left, so going back to it restores the scroll position.
     */
    private HashMap<Id, Id> mViewLocationStore = new HashMap<>();

    /**
     * Read by doClick and by the long-press listener to decide whether a tap or a long press
     * selects a file or is reported to the click and long-press listeners.
     */
    private IFilePicker.SelectionStartMode mSelectionStartMode = IFilePicker.SelectionStartMode.NONE;

    private IFilePicker.OnClickListener mOnClickListener;

    // whether items may have non-quadratic sizes
    private boolean mNonQuadSizeSupported = false;
    /**
     * Read only by dispatchOnChangeId; when true, the source's display name leads the location
     * label.
     */
    private boolean mUsePrefixLocName = true;
    /**
     * Set to null once the user dismisses an error dialog with mask-all; postError then drops
     * every error until clearErrorQueue installs a fresh queue.
     */
    private JoinedErrorQueue mErrorQueue = new JoinedErrorQueue();

    /**
     * Builds the widget that matches viewType.getType() and wires the view getter for it. The cast
     * in each branch assumes the settings subclass matches its type. Every branch leaves mFPView
     * non-null, which all other methods rely on, and an unknown type throws. ScrollListHorz and
     * ExperienceVert mark non-quadratic sizes as supported, while GridVertFixedSize keeps square
     * cells.
     */
    public FilePickerViewFiles(ContextProvider contextProvider, ViewTypeFiles viewType, Executor scopedMain,
                               Executor scopedLimited, ViewFilePickerLoading loadingView, IFileSelection selection,
                               ServicePermissions<?> servicePermissions) {
        mContextProvider = contextProvider;
        mScopedMain = scopedMain;
        mScopedLimited = scopedLimited;
        mLoadingView = loadingView;
        mSelection = selection;
        mServicePermissions = servicePermissions;
        mViewType = viewType;

        Context context = contextProvider.getContext();
        mViewGetter = new ImplDataSourceViewGetter<>(context, SM.getDSP());

        switch (viewType.getType()) {
            case ScrollListHorz:
                MVW_ScrollListHorz<DTOAdapter> scrollListHorz = new MVW_ScrollListHorz<>(context);
                scrollListHorz.setPaddingBetweenChildren(UIProperties.dipToPix(1f));
                scrollListHorz.setBackgroundColor(context.getResources().getColor(R.color.filepicker_background_color));
                scrollListHorz.setPaddingLayout(UIProperties.dipToPix(1f), 0, UIProperties.dipToPix(1f), 0);
                scrollListHorz.getModview().setNumberOfViewsToKeepInRecycler(100);
                scrollListHorz.setGravity(Gravity.FILL);
                mFPView = scrollListHorz;
                mViewGetter.setPaddingTop(0);
                IDataSourceViewGetter.OnViewCreatedListener listener = ((VTF_ScrollListHorz) viewType).mSourceViewGetterListener;
                if (listener != null) {
                    mViewGetter.registerListener(listener);
                }
                // Lets setDataSourceAdapter enable prepared views later, provided the source also
                // has a meta data API.
                mNonQuadSizeSupported = true;
                break;
            case GridVertFixedSize:
                VTF_GridVertFixedSize vtgvfs = (VTF_GridVertFixedSize) viewType;
                MVW_GridVertFixedSize<DTOAdapter> gridVertFixedSize = new MVW_GridVertFixedSize<>(context);
                // Column width comes from the settings and the aspect ratio is 1, so cells are
                // square; this branch leaves mNonQuadSizeSupported false, which keeps quads
                // enabled for every source.
                gridVertFixedSize.setDesiredColumnWidthAndAspectRatio(vtgvfs.mDesiredSize, 1f);
                gridVertFixedSize.setPaddingBetweenChildren(UIProperties.dipToPix(1f));
                gridVertFixedSize.setBackgroundColor(context.getResources().getColor(R.color.filepicker_background_color));
                gridVertFixedSize.getModview().setNumberOfViewsToKeepInRecycler(100);
                gridVertFixedSize.setGravity(Gravity.FILL_HORIZONTAL);
                mFPView = gridVertFixedSize;
                if (vtgvfs.mSourceViewGetterListener != null) {
                    mViewGetter.registerListener(vtgvfs.mSourceViewGetterListener);
                }
                break;
            case ExperienceVert:
                final VTF_ExperienceVert vf = (VTF_ExperienceVert) viewType;
                final MVW_ExperienceVert<DTOAdapter> ev = new MVW_ExperienceVert<>(context);
                ev.setPaddingBetweenChildren(UIProperties.dipToPix(2f));
                ev.setBackgroundColor(context.getResources().getColor(R.color.filepicker_background_color));
                ev.getModview().setNumberOfViewsToKeepInRecycler(100);
                mFPView = ev;
                mViewGetter.setPaddingTop(0);
                mNonQuadSizeSupported = true;
                IDataSourceViewGetter.OnViewCreatedListener l = vf.getOnViewCreatedListener();
                if (l != null) {
                    mViewGetter.registerListener(l);
                }
                // Image views fit inside while selected and fit outside otherwise. This is applied
                // to new and recycled views alike, so a reused view never keeps the scale type of
                // its earlier item; the other callbacks do nothing.
                mViewGetter.registerListener(new IDataSourceViewGetter.OnViewCreatedListener<View, android.view.View, android.view.View,
                    ViewImage2, android.view.View>() {
                    @Override
                    public void onCreatedViewVideo(View v, int position, DTO dto, boolean doSelect) {

                    }

                    @Override
                    public void onCreatedViewDirectory(View v, int position,
                                                       DTO dto, boolean doSelect) {

                    }

                    @Override
                    public void onCreatedViewRegular(View v, int position,
                                                     DTO dto, boolean doSelect) {

                    }

                    @Override
                    public void onCreatedViewLoadingPage(android.view.View v, boolean doSelect) {

                    }

                    @Override
                    public void onCreatedViewImage(ViewImage2 v, int position,
                                                   Optional<DTO> dto, boolean doSelect) {
                        if (doSelect) {
                            v.setScaleTypeFitInside();
                        } else {
                            v.setScaleTypeFitOutside();
                        }
                    }

                    @Override
                    public void onReusingViewImage(ViewImage2 v, int position,
                                                   Optional<DTO> dto, boolean doSelect) {
                        if (doSelect) {
                            v.setScaleTypeFitInside();
                        } else {
                            v.setScaleTypeFitOutside();
                        }
                    }
                });
                // An optional view creator from the settings replaces the getter's default view
                // creation for this layout.
                IDataSourceViewGetter.ViewCreator vc = vf.getViewCreator();
                if (vc != null) {
                    mViewGetter.setViewCreator(vc);
                }
                break;
            default:
                throw new IllegalStateException("unknown state: " + viewType.getType());
        }

        // Single taps go to doClick with the tapped item and the source of the listed directory.
        // Any throwable is shown in an error dialog instead of escaping the click handler.
        mFPView.setChildrenClickable(true);
        mFPView.getClickedHandler().registerListner((view, i) -> {
            try {
                DTOAdapter adapter = mFPView.getAdapter();
                doClick(adapter.getSourceOfParentId(), adapter.getItem(i), view);
            } catch (Throwable t) {
                Dlg.fixShowError(context, t, Optional.some(new DefaultSourceNameProvider()));
            }
        });
    }

    @Override
    public void setDoubleClickListener(IFilePicker.OnDoubleClickListener listener) {
        // Existing listeners are cleared first, so repeated calls replace rather than stack; null
        // also turns off double-click detection.
        mFPView.getDoubleClickedHandler().clearListener();
        if (listener == null) {
            mFPView.setChildrenDoubleClickable(false);
        } else {
            mFPView.getDoubleClickedHandler().registerListner((view, i) -> {
                DTOAdapter adapter = mFPView.getAdapter();
                listener.onDoubleClick(adapter.getSourceOfParentId(), adapter.getItem(i), view);
            });
        }
    }

    @Override
    public void setLongPressListener(IFilePicker.OnLongPressListener listener) {
        // Clears before registering, so each call leaves at most the listener registered here;
        // null also turns off long-press detection.
        mFPView.getLongPressedHandler().clearListener();
        if (listener == null) {
            mFPView.setChildrenLongPressable(false);
        } else {
            initLongPressedListener(listener);
        }
    }

    /**
     * In NONE and SINGLE_CLICK modes both the press and the release go to the listener. In
     * LONG_PRESS mode a long press starts a selection with the pressed item only if nothing is
     * selected yet, later items are added through doClick, and the release only turns scrolling
     * back on. listener may be null, as passed by setSelectionStartMode.
     */
    private void initLongPressedListener(IFilePicker.OnLongPressListener listener) {
        mFPView.getLongPressedHandler().registerListner(new MCSHLongPressed.MCSHLongPressedAndRelasedListener() {
            @Override
            public void onLongPressed(View view, int i) {
                // if a long pressed occur this can't be a scroll
                mFPView.setScrollingEnabled(false);
                switch (mSelectionStartMode) {
                    case NONE:
                    case SINGLE_CLICK:
                        if (listener != null) {
                            DTOAdapter adapter = mFPView.getAdapter();
                            listener.onHasLongPressed(adapter.getSourceOfParentId(), adapter.getItem(i), view);
                        }
                        break;
                    case LONG_PRESS:
                        if (mSelection.isEmpty()) {
                            DTOAdapter adapter = mFPView.getAdapter();
                            doSelect(adapter.getItem(i).get(DTId.class).get());
                        }
                        break;
                }
            }

            @Override
            public void onLongPressRelease(View view, int i) {
                // Turns back on the scrolling that onLongPressed turned off.
                mFPView.setScrollingEnabled(true);
                switch (mSelectionStartMode) {
                    case NONE:
                    case SINGLE_CLICK:
                        if (listener != null) {
                            DTOAdapter adapter = mFPView.getAdapter();
                            listener.onUpAfterLongPress(adapter.getSourceOfParentId(), adapter.getItem(i), view);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void setFilterMimeType(DTMimeType.MimeType.Filter filter) {
        // Only stored; the next adapter built by setDataSourceAdapter picks it up.
        mMimeTypeFilter = filter;
    }

    @Override
    public MVW_BasicScrollList getScrollListForDnD() {
        return mFPView;
    }

    @Override
    public Optional<IFilePicker.LocationSettings> getLocation() {
        // Requires an adapter to be set. The first child's view id is used as an adapter position
        // to look up the item id; with no child, the first visible file is null.
        View child = mFPView.getModview().getFirstChild();
        // expected that adapter is always present
        DTOAdapter adapter = mFPView.getAdapter();
        return Optional.some(new IFilePicker.LocationSettings(adapter.getSourceOfParentId().getId(), adapter.getParentId(), (child == null ? null : adapter.getItem(child.getId()).get(DTId.class).get()), mCustomRootId));
    }

    @Override
    public Task<View> load(IFilePicker.LocationSettings locationSettings) {
        // Clears any loading state under this call's tag and arms a fresh timeout before the
        // asynchronous load.
        String setAdapter = "load(LS) " + LV_SET_ADAPTER;
        mLoadingView.disableLoading(setAdapter);
        mLoadingView.enabledLoadingTimeout(setAdapter, true, false);
        Task.SettableTask<View> task = Task.SettableTask.create();
        // Completes on the main thread. On success it scrolls to the requested first visible file,
        // if any, before resolving with the widget; errors are logged and passed on. The loading
        // tag is disabled either way.
        setDataSourceAdapter(locationSettings.getSourceId(), locationSettings.getDirectory()).whenDone(Exec.inMain(), (result) -> {
            mLoadingView.disableLoading(setAdapter);
            if (result.isOk()) {
                if (locationSettings.getFirstVisibleFile().isPresent()) {
                    scrollToId(locationSettings.getFirstVisibleFile().get());
                }
                task.set(Result.ok(getView()));
            } else {
                result.logErr();
                task.set(Result.err(result.getErr()));
            }
            return Result.none();
        });
        return task;
    }

    /**
     * The cast holds because the constructor always creates an ImplDataSourceViewGetter.
     */
    @Override
    public void addBitmapInfoProvider(List<IBitmapInfoProvider> infoProviders) {
        ((ImplDataSourceViewGetter<?>) mViewGetter).addCustomInfoProvider(infoProviders);
    }

    @Override
    public void onViewRemove() {
        // The position is saved while the adapter is still attached, since saveViewLocation reads
        // it. Destruction is left to the main runner, and the widget drops its reference right
        // away.
        if (mFPView.getAdapter() != null) {
            DTOAdapter adapter = mFPView.getAdapter();
            saveViewLocation();
            main.run(() -> adapter.destroy());
            mFPView.setAdapter(null);
        }
        // Detaches the selection handler even when no adapter was set.
        mFPView.getModview().removeChildrenStateHandler(mMCSHFileSelection);
    }

    @Override
    public void setOnChangeIdListener(IFilePicker.OnChangeIdListener listener) {
        mOnChangeIdListener = listener;
    }

    @Override
    public void setOnChangeLocNameListener(IFilePicker.OnChangeLocNameListener listener) {
        mOnChangeLocNameListener = listener;
    }

    public void setOnGoUpListener(ImplFilePickerBasic.IFilePickerView.OnGoUpListener listener) {
        mOnGoUpListener = listener;
    }

    @Override
    public void setOnHasFilesChangedListener(IFilePicker.OnHasFilesChangedListener l) {
        mOnHasFilesChangedListener = l;
    }

    @Override
    public void setSelectionStartMode(IFilePicker.SelectionStartMode selectionStartMode) {
        mSelectionStartMode = selectionStartMode;
        // in case we didnt pass a listener in setLongPressListener(...) we must set a default one here
        // when using SelectionStartMode.LONG_PRESS
        if (selectionStartMode == IFilePicker.SelectionStartMode.LONG_PRESS) {
            initLongPressedListener(null);
        }
    }

    @Override
    public void setOnClickListener(IFilePicker.OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void destroy() {
        // Only the adapter is destroyed, later on the main runner, and the scroll container flag
        // cleared; the adapter stays set on the widget.
        if (mFPView.getAdapter() != null && mFPView.getAdapter() instanceof Destroyable) {
            // this might take a while, destroy later
            DTOAdapter adapter = mFPView.getAdapter();
            main.run(() -> adapter.destroy());
        }
        if (mFPView instanceof View) {
            ((View) mFPView).setScrollContainer(false);
        }
    }

    public View getView() {
        // Returns the widget as an Android view; load resolves with this same view.
        return mFPView.getThis();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Assumes an adapter is set, as does notifyDataSetChanged.
        mFPView.getAdapter().notifyDataSetInvalidated();
    }

    @Override
    public void notifyDataSetChanged() {
        mFPView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public Task<None> goUp() {
        // Moves the listing up one level in three stages. The main stage checks whether the
        // current directory may be left. The limited stage loads that directory's DTO. The last
        // main stage lists the DTO's parent. Example: while showing the source root, the first
        // stage calls setRootAdapter and returns Ignored, which the last stage drops without a
        // fallback.
        String setAdapterGoUp = "goUp() " + LV_SET_ADAPTER;
        mLoadingView.disableLoading(setAdapterGoUp);
        mLoadingView.enabledLoadingTimeout(setAdapterGoUp, true, false);
        // run on mScopedMain
        return Task.create(mScopedMain, () -> {
            final DTOAdapter adapter = mFPView.getAdapter();
            final Id parentId = adapter.getParentId();
            // An id with no segments is the topmost level.
            if (parentId.getSegmentCount() == 0) {
                // cannot go up further because we are completely on top
                setRootAdapter();
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored));
            } else {
                // Root and custom root hand over to the go-up listener; the Ignored error only
                // stops the later stages.
                if (parentId.equals(adapter.getSourceOfParentId().getRootDirectory())) {
                    // the go up listener decides what to do on the root
                    setRootAdapter();
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored));
                } else {
                    if (mCustomRootId != null && parentId.equals(mCustomRootId)) {
                        // show no sources when this is the custom root
                        setRootAdapter();
                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored));
                    } else {
                        // Passes on the current directory; its DTO, loaded next, names the
                        // directory above through DTParentId.
                        return Result.ok(parentId);
                    }
                }
            }
        }).whenDone(mScopedLimited, (parentId) -> {
            // A stop error from the first stage is forwarded unchanged, so no lookup runs.
            if (parentId.hasErr()) {
                return Result.err(parentId.getErr());
            } else {
                return SM.getDTO(parentId.get());
            }
        }).whenDone(mScopedMain, parentIdDTO -> {
            mLoadingView.disableLoading(setAdapterGoUp);
            DTOAdapter adapter = mFPView.getAdapter();
            if (adapter == null || !parentIdDTO.isOk()) {
                // failed, dont set any source
                final Err<?> errToUse;
                if (parentIdDTO.getErr().getCauseErr().isPresent()) {
                    // use the more specific error
                    errToUse = parentIdDTO.getErr().getCauseErr().get();
                } else {
                    errToUse = parentIdDTO.getErr();
                }
                // Ignored errors come from the first stage, which has already called the go-up
                // listener, and interrupted lookups are dropped too; neither case needs a
                // fallback.
                if (errToUse.getType() == AsyncErr.AsyncErrType.Ignored) {
                    return Result.none();
                }
                if (errToUse.getType() == AsyncErr.AsyncErrType.Interrupted) {
                    return Result.none();
                }
                if (parentIdDTO.getErr().getCauseErr().isPresent() && parentIdDTO.getErr()
                    .getCauseErr().get().getType() == FPError.FPErrType.CannotGoUp) {
                    return Result.none(); // dont show any source of cannot go up
                }
                // Any other failure returns to the last location that loaded.
                goToLastWorkingId();
            } else {
                // The current directory's parent id is the new directory, listed within the same
                // source.
                Id id = parentIdDTO.get().get(DTParentId.class).get();
                setDataSourceAdapter(adapter.getSourceOfParentId(), id);
            }
            return Result.none();
        }).logErr();
    }

    @Override
    public Optional<Id> getCurrentLocation() {
        // Empty when no adapter is set, for example before the first load or after onViewRemove.
        if (mFPView.getAdapter() != null) {
            return Optional.some(mFPView.getAdapter().getParentId());
        }
        return Optional.none();
    }

    /**
     * Set the data source adapter (e.g. ListView) for given source id.
     * If directoryId is not set it will take root or the parent first directory.
     */
    private Task<None> setDataSourceAdapter(String sourceId, Optional<Id> locationTag) {
        // Resolves sourceId and locationTag to a source and a directory, then calls the source
        // overload. With no tag, or a tag equal to the source root, it returns the root's task
        // directly. An unknown source, or a tag whose data source is not in the pool, gives a
        // failed task at once. Otherwise the tag's DTO is loaded on the limited executor; the
        // returned task fails if that lookup fails, and completes ok once the source overload
        // finishes, whatever that overload's result.
        Task.SettableTask<None> done = Task.SettableTask.create();
        Objects.requireNonNull(sourceId, "sourceId can't be null");

        final Optional<ISourceManager.ISource> source = SourceManager.get().getSourceBySourceId(sourceId);
        if (!source.isPresent()) {
            Log.e(FilePickerViewFiles.class, "In source manager, can't find source: " + sourceId);
            return Task.create(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "In source manager, " +
                "can't find source: " + sourceId)));
        } else {
            // check if given location tag is the root directory
            if (locationTag.isPresent() && !locationTag.get().equals(source.get().getRootDirectory())) {
                // detect, if location tag represents a file
                if (!SourceManager.getDSP().getDataSource(locationTag.get().getDataSourceId()).isPresent()) {
                    String dataSourceId = locationTag.get().getDataSourceId();
                    Log.e(FilePickerViewFiles.class, "In data source pool, can't find datasource: " +
                        dataSourceId);
                    // a valid locationTag should always find an datasource but, it could have become invalid.
                    return Task.create(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed,
                        "In data source pool, can't find datasource: " + locationTag.get().getDataSourceId())));
                } else {
                    // Taken before the lookup starts, so a newer call can invalidate this one
                    // while it is still running.
                    final int sequenceNumber = mSequenceNumberSetDataSourceAdapter.incrementAndGet();
                    Task.create(mScopedLimited, () -> {
                        return SM.getDTO(locationTag.get());
                    }).whenDone(mScopedMain, (result) -> {
                        if (sequenceNumber != mSequenceNumberSetDataSourceAdapter.get()) {
                            // discard the result
                            return Result.none();
                        }
                        if (result.hasErr()) {
                            result.logErr();
                            // report the locationTag error
                            done.set(Result.err(result.getErr()));
                            return Result.none();
                        } else {
                            // wir setzen mal nicht prefect das eigentliche location tag sondern um eine ebene hoch
                            Id id = locationTag.get();
                            DTO dtoFile = result.get();
                            // Example: a tag naming a photo inside a folder lists that folder
                            // instead of failing.
                            if (dtoFile.get(DTEntryType.class).get() != DTEntryType.EntryType.Directory) {
                                // es nicht ein directory, also orientieren wir uns eins nach oben
                                Result<Id, ? extends Err<?>> parentId = dtoFile.get(DTParentId.class);
                                if (parentId.hasErr()) {
                                    parentId.logErr();
                                    done.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed)));
                                    return Result.none();
                                }
                                id = parentId.get();
                            }
                            // Runs on mScopedMain, which keeps the main-thread assertion of the
                            // source overload satisfied.
                            setDataSourceAdapter(source.get(), id).whenDone(Exec.inMain(), (res) -> {
                                // couldnt retrieve error here, just dont set any source
                                done.set(Result.none());
                                return Result.none();
                            });
                        }

                        return Result.none();
                    });
                }
            } else {
                return setDataSourceAdapter(source.get(), source.get().getRootDirectory());
            }
        }
        return done;
    }

    private void handleDTOError(final DTOAdapter adapter, final Err<?> err) {
        // Error callback passed to each DTOAdapter this class builds.
        Log.d(FilePickerViewFiles.class, "handleDTOError", err.asException());
        // An interrupt anywhere in the trace means the load was cancelled, so the picker just goes
        // back to the last working location. Authentication errors are excluded so they still
        // reach the root handling below.
        if (err.getType() != DSErr.DSErrType.AuthenticationDenied && Interrupt.traceContainsInterrupt
            (err.asException())) {
            main.runNow(() -> goToLastWorkingId());
            return;
        }
        // Walks the error's trace. Authentication denied, account expired and throttling go to the
        // root through the go-up listener. Resource not found falls back to the last working
        // location. Permission denied, service unavailable and any unmatched error open the retry
        // dialog in postError.
        Lang.matchTrace(err,
            // default error handling
            Lang.unmatched(ex -> {
                postUnknownError(adapter.getSourceOfParentId(), adapter, err);
                return Result.none();
            }),
            Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, (ex) -> {
                main.runNow(() -> setRootAdapter());
                return Result.none();
            }),
            Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, (ex) -> {
                postUnknownError(adapter.getSourceOfParentId(), adapter, err);
                return Result.none();
            }),
            Lang.is(DSErr.class, DSErr.DSErrType.AccountExpired, (ex) -> {
                main.runNow(() -> setRootAdapter());
                return Result.none();
            }),
            Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, (ex) -> {
                main.runNow(() -> goToLastWorkingId());
                return Result.none();
            }),
            Lang.is(DSErr.DSDownErr.class, DSErr.DSDownErrType.Throttle, ex -> {
                main.runNow(() -> setRootAdapter());
                return Result.none();
            }),
            Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, (ex) -> {
                postUnknownError(adapter.getSourceOfParentId(), adapter, err);
                return Result.none();
            })
        );
    }

    /**
     * Set the data source adapter (e.g. ListView).
     * directoryId should be the first contained parent (dataSource directory or file)
     */
    private Task<None> setDataSourceAdapter(final ISourceManager.ISource source, final Id directoryId) {
        // Installs a new adapter for directoryId. The returned task completes after the first
        // refresh: ok, with the location pushed on the working stack, or Failed.
        // Exec.assertMainThread enforces the main-thread rule.
        Task.SettableTask<None> done = Task.SettableTask.create();
        Exec.assertMainThread();

        // Same directory, same kind of adapter and no forced reload: listeners are told again but
        // the listing is kept. Example: tapping into the directory already shown returns at once
        // with ok.
        if (!mViewType.getReloadAdapter() &&
            mFPView.getAdapter() instanceof DTOAdapter && mLastDirectoryId != null && mLastDirectoryId
            .equals(directoryId)) {
            dispatchOnChangeId(source, directoryId);
            done.set(Result.none());
            return done;
        }

        // Recorded before loading, so a repeat call for the same directory returns early even
        // while the first load is still refreshing.
        mLastDirectoryId = directoryId;

        // The outgoing directory's scroll position is saved. With no adapter yet, the cached root
        // path is cleared so dispatchOnChangeId computes it again for this source.
        if (mFPView.getAdapter() != null) {
            saveViewLocation();
        } else {
            mMostReadablePathOfRootDirectory = null;
        }
        // Non-scroll view types always sort by last modified, newest first; scroll types use their
        // configured sorting.
        FilePickerSettings.Sorting sorting = FilePickerSettings.Sorting.LastModifiedDescending;
        if (mViewType instanceof VTF_Scroll) {
            sorting = ((VTF_Scroll) mViewType).mSorting;
        }
        DTOAdapter adapter = new DTOAdapter(mContextProvider, source, mViewGetter, directoryId, mLoadingView,
            this::handleDTOError, updateFilter(source.getFilterMimeType().asNullable()), sorting);

        adapter.requireFeatures(mServicePermissions, ServicePermissions.Feature.ReadExternalStorage);

        // only use prepare views with supportsquadsizes and supports meta data api.
        boolean prepareViewsEnabled = mNonQuadSizeSupported && source.hasMetaDataAPI();
        adapter.setPrepareViewsEnabled(prepareViewsEnabled);

        // only use quads when  we dont use prepare views
        ((ImplDataSourceViewGetter<?>) mViewGetter).setUseQuadsEnabled(!prepareViewsEnabled);

        // Posted to the UI thread if needed; the field is read when the post runs, so a listener
        // set in between still gets the call.
        adapter.setOnHasFilesChangedListener(hasFiles -> {
            UIProperties.postIfNeeded(() -> {
                if (mOnHasFilesChangedListener != null) {
                    mOnHasFilesChangedListener.onHasFilesChanged(hasFiles);
                }
            });
        });

        // Each adapter gets its own selection handler; the old one is detached and destroyed so it
        // no longer reacts to the widget.
        if (mMCSHFileSelection != null) {
            mFPView.getModview().removeChildrenStateHandler(mMCSHFileSelection);
            mMCSHFileSelection.destroy();
            mMCSHFileSelection = null;
        }
        mMCSHFileSelection = new MCSHFileSelection(mFPView.getModview(), adapter, mSelection);
        mFPView.getModview().addChildrenStateHandler(mMCSHFileSelection);

        // The old adapter is read before setAdapter replaces it, and destroyed later on the main
        // runner.
        if (mFPView.getAdapter() != null) {
            DTOAdapter old = mFPView.getAdapter();
            main.run(() -> old.destroy());
        }
        mFPView.setAdapter(adapter);
        // in case we scroll to end we need to set scroll to end when adapter is set and refreshed
        if (mViewType instanceof VTF_Scroll && ((VTF_Scroll) mViewType).mScrollStartMode == VTF_Scroll
            .ScrollStartMode.End) {
            mFPView.scrollToEndNextOnLayout();
        }

        // On any signal except Failed, the saved scroll position is restored and the location
        // becomes a fallback target.
        adapter.refresh(signal -> {
            if (signal != IAsyncDTOIterator.DataSetChangedSignal.Failed) {
                loadViewLocation();
                mLastWorkingIds.push(new LastWorkingLocation(source, directoryId));

                done.set(Result.none());
            } else {
                done.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed)));
            }
        });
        // Dispatched at once, before the refresh ends, so listeners see the new directory even if
        // loading it fails later.
        dispatchOnChangeId(source, directoryId);
        return done;
    }

    private DTMimeType.MimeType.Filter redefineFilter(DTMimeType.MimeType.Filter mime) {
        // Either filter alone is used as it is; both together are joined with and; both null gives
        // null, so nothing is filtered.
        DTMimeType.MimeType.Filter constraint = mMimeTypeFilter;
        if (constraint == null) {
            return mime == null ? null : mime;
        } else {
            if (mime == null) {
                return constraint;
            }
            return constraint.and(mime);
        }
    }

    private DTMimeType.MimeType.Filter updateFilter(DTMimeType.MimeType.Filter filter) {
        // The same combined filter goes to the view getter for directory views and is returned for
        // the adapter.
        filter = redefineFilter(filter);
        mViewGetter.setViewDirectoryMimeTypeFilter(filter);
        return filter;
    }

    private void goToLastWorkingId() {
        // An empty stack goes to the root through the go-up listener. Example: A loaded, so the
        // stack is [A]; opening B fails with resource not found, B was never pushed, so A is
        // popped and listed again, and pushed again once it loads.
        if (mLastWorkingIds.empty()) {
            setRootAdapter();
        } else {
            LastWorkingLocation goTo = mLastWorkingIds.pop();
            setDataSourceAdapter(goTo.source, goTo.id);
        }
    }

    /**
     * Call onGoUpListener that sets next source if available.
     */
    private void setRootAdapter() {
        // Clearing the stack keeps later errors from falling back into locations left behind.
        mLastWorkingIds.clear();
        if (mOnGoUpListener != null) {
            mOnGoUpListener.onGoUp();
        }
    }

    private void loadViewLocation() {
        DTOAdapter adapter = mFPView.getAdapter();
        // Nothing is restored for directories never left with a visible child.
        Id viewId = mViewLocationStore.get(adapter.getParentId());
        if (viewId == null) {
            return;
        }
        scrollToId(viewId);
    }

    private void scrollToId(Id viewId) {
        // Linear scan for the item with this id; entries that are still null are skipped, and
        // nothing happens if the id is not found.
        DTOAdapter adapter = mFPView.getAdapter();
        Integer pos = null;
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            DTO dto = adapter.getItem(i);
            if (dto != null && dto.get(DTId.class).get().equals(viewId)) {
                pos = i;
                break;
            }
        }
        if (pos != null) {
            mFPView.forceScrollToItemByPosition(pos);
        }
    }

    private void saveViewLocation() {
        // The first visible child's view id is used as an adapter position. With no visible child
        // nothing is saved, and an earlier entry for the directory stays.
        Optional<View> f = mFPView.getModview().getFirstVisibleChild();
        if (!f.isPresent()) {
            return;
        }
        DTOAdapter adapter = mFPView.getAdapter();
        DTO dto = adapter.getItem(f.get().getId());
        mViewLocationStore.put(adapter.getParentId(), dto.get(DTId.class).get());
    }

    private void postError(ISourceManager.ISource source, DTOAdapter adapter, Err<?> err) {

        // A local copy, so the null check and the enqueue use the same queue.
        final JoinedErrorQueue queue = mErrorQueue;
        // The error queue has been cleared or was never enqueued. Just ignore the error
        if (queue == null) {
            return;
        }

        // The dialog offers retry, which calls doRetry on the current queue, and cancel, which
        // falls back to the last working location. Dismissing with mask-all turns error dialogs
        // off and falls back as well. When the final callback's flag is true, the adapter
        // refreshes and the scroll position is restored.
        queue.enqueue(err.asException(), () -> main.runNow(() -> Dlg.fixShowError(
            mContextProvider.getContext(),
            "Unbekannter Fehler mit folgender Quelle: " + mContextProvider.getContext().getText
                (source.getResIdName()),
            err,
            () -> mErrorQueue.doRetry(),
            (v) -> goToLastWorkingId(),
            Optional.some(new DefaultSourceNameProvider())
        ).setOnDismissListener((d, maskAll) -> {
            if (maskAll) {
                FilePickerViewFiles.this.mErrorQueue = null;
                goToLastWorkingId();
            }
        })), (err_, e) -> {
            if (e) {
                adapter.refresh(signal -> {
                    loadViewLocation();
                });
            }
        });
    }

    private void postUnknownError(ISourceManager.ISource source, DTOAdapter adapter, Err<?> e) {
        // Every error handled in handleDTOError, known or not, ends up in the same dialog.
        postError(source, adapter, e);
    }

    /**
     * On click can set a data source adapter.
     */
    private void doClick(ISourceManager.ISource source, DTO dto, View v) {
        String setAdapterDoClick = "doClick(...) " + LV_SET_ADAPTER;
        // Assumes every item carries an id and an entry type.
        Id id = dto.get(DTId.class).get();

        if (dto.get(DTEntryType.class).get() == DTEntryType.EntryType.Directory) {
            // special handling for directory:
            // any click on directory should go deeper into
            mLoadingView.disableLoading(setAdapterDoClick);
            mLoadingView.enabledLoadingTimeout(setAdapterDoClick, true, false);
            setDataSourceAdapter(source, id).whenDone(Exec.inMain(), res -> {
                mLoadingView.disableLoading(setAdapterDoClick);
                return Result.none();
            });
        } else {
            // Files: SINGLE_CLICK always toggles selection. LONG_PRESS selects only once a
            // selection exists and otherwise reports the click. NONE always reports the click.
            switch (mSelectionStartMode) {
                case SINGLE_CLICK:
                    doSelect(id);
                    break;
                case LONG_PRESS:
                    if (!mSelection.isEmpty()) {
                        doSelect(id);
                    } else {
                        if (mOnClickListener != null) {
                            mOnClickListener.onHasClickedFile(source, dto, v);
                        }
                    }
                    break;
                case NONE:
                    if (mOnClickListener != null) {
                        mOnClickListener.onHasClickedFile(source, dto, v);
                    }
                    break;
            }
        }
    }

    private void doSelect(Id id) {
        // since starting selection must now call this method because starting selection from onClick
        // we must prevent duplicated id selections. this can occur when long pressing one object and then click
        // another object
        if (mSelection.has(id) && mSelection.getSelectionType() == IFileSelection.SelectionType.Single) {
            mSelection.deselect(id);
        } else {
            mSelection.select(id);
        }
    }

    /**
     * Called on directory changes.
     */
    private void dispatchOnChangeId(ISourceManager.ISource source, Id id) {
        // The id listener is called on the caller's thread; the location label is built on the
        // limited executor and delivered on the main executor.
        if (mOnChangeIdListener != null) {
            mOnChangeIdListener.onHasChangedId(source, Optional.some(id));
        }

        if (mOnChangeLocNameListener != null) {
            Task.create(mScopedLimited, () -> {
                String fullName = "";
                if (id != null) {
                    boolean showSourceNameOnFile = mUsePrefixLocName;
                    String leadingSourceName = "";
                    if (showSourceNameOnFile) {
                        Optional<ISourceManager.ISource> source_ = SM.get().getSourceBySourceId(
                            source.getId());
                        leadingSourceName = mContextProvider.getContext().getString(source_.get().getResIdName());
                    }
                    // Cached after the first lookup; a null path becomes empty, which turns the
                    // stripping below off.
                    if (mMostReadablePathOfRootDirectory == null) {
                        mMostReadablePathOfRootDirectory = SM.getMostReadablePath(source
                            .getRootDirectory());
                        if (mMostReadablePathOfRootDirectory == null) {
                            mMostReadablePathOfRootDirectory = "";
                        }
                    }
                    String path = SM.getMostReadablePath(id);
                    // Example: root path "/storage/x/" and directory path "/storage/x/DCIM" with
                    // source name "Phone" give "DCIM", so the label reads "Phone/DCIM"; at the
                    // root itself the label is just "Phone".
                    if (path != null && !mMostReadablePathOfRootDirectory.isEmpty()) {
                        // hide the full path of root directory of source in locationLabel
                        path = path.replace(mMostReadablePathOfRootDirectory, "");
                    }
                    if (path != null && !path.isEmpty()) {
                        if (leadingSourceName.isEmpty()) {
                            leadingSourceName += path;
                        } else {
                            leadingSourceName += "/" + path;
                        }
                    }
                    fullName = leadingSourceName;
                }
                Result<String, AsyncErr> result = Result.ok(fullName);
                return result;
            }).whenDone(mScopedMain, res -> {
                // The listener is checked again because it may have been cleared while the label
                // was being built.
                if (res.isOk()) {
                    if (mOnChangeLocNameListener != null) {
                        mOnChangeLocNameListener.onHasChangedLocName(Optional.some(res.get()));
                    }
                } else {
                    res.getErr().print();
                }
                return Result.none();
            });
        }
    }

    @Override
    public void setCustomRootId(Id customRootId) {
        // Checked only by goUp; it does not limit setDataSourceAdapter.
        mCustomRootId = customRootId;
    }

    @Override
    public void clearErrorQueue() {
        // A fresh queue turns error dialogs back on after a mask-all dismissal.
        mErrorQueue = new JoinedErrorQueue();
    }

    /**
     * Last source and directoryId pair having a loaded dataset w/o errors.
     */
    private class LastWorkingLocation {

        /**
         * The source is stored with the id so a fallback reopens the directory within the right
         * source.
         */
        ISourceManager.ISource source;
        Id id;

        LastWorkingLocation(ISourceManager.ISource source, Id id) {
            this.source = source;
            this.id = id;
        }
    }
}
