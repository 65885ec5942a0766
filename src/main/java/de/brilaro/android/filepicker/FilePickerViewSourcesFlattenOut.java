/*
 * Shows entries from the data sources in one flattened vertical scroll list that acts as a file
 * picker view. The constructor builds the list widget, a one-thread executor and the view getter.
 * load() calls setFlattenOutAdapter(), which builds a FlattenOutAdapter2 on a low-priority thread,
 * then wires its listeners, installs it and refreshes it on the main thread. Errors from each
 * source are sorted by type: some are dropped, and the rest go through postUnknownError() into
 * mErrorQueue, whose finish callback refreshes the adapter again. After every refresh,
 * loadViewLocFlattenOut() scrolls to the entry whose id equals mViewLocFlattenOut, and
 * mSelectionStartMode decides whether a file click reaches mOnClickListener or changes the shared
 * IFileSelection.
 */
package de.brilaro.android.filepicker;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListVert;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.datasourceviewgetter.ImplDataSourceViewGetter;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.List;
import java.util.UUID;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.ExecutorService;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

/**
 * ImageView is the image view type that setOnViewCreatedListener() forwards to the listener from
 * the root settings.
 */
class FilePickerViewSourcesFlattenOut<ImageView extends ViewImage2> implements ImplFilePickerBasic.IFilePickerView {
   private final ServicePermissions<?> mServicePermissions;
   private final ViewFilePickerLoading mLoadingView;
   private final IFileSelection mSelection;
   private final FilePickerSettings.VTR_FlattenOut mViewTypeRoot;
   private final FilePickerSettings.ViewTypeFiles mViewTypeFiles;
   private final ImplDataSourceViewGetter mViewGetter;
   private final ExecutorService mExec;
   /**
    * The random UUID suffix gives each instance its own loading keys, so two instances that use
    * the same loading view do not enable or disable each other's loading entries.
    */
   private final String LV_SET_ADAPTER = "SET_FLATTENOUT_ADAPTER_" + UUID.randomUUID().toString();
   private final String LV_REFRESH_ADAPTER = "REFRESH_FLATTENOUT_ADAPTER_" + UUID.randomUUID().toString();
   private final ContextProvider mContextProvider;
   private MVW_ScrollListVert<FlattenOutAdapter2> mViewFlattenOut;
   /**
    * NONE is the default, so file clicks go straight to mOnClickListener until
    * setSelectionStartMode() is called.
    */
   private IFilePicker.SelectionStartMode mSelectionStartMode = IFilePicker.SelectionStartMode.NONE;
   private OnOpenDirectoryListener mOnOpenDirectoryListener;
   /**
    * Id of the entry that loadViewLocFlattenOut() scrolls to after each refresh; while it is null,
    * no scrolling happens.
    */
   private Id mViewLocFlattenOut;
   private final Handler mHandler = new Handler(Looper.getMainLooper());
   private IFilePicker.OnChangeIdListener mOnChangeIdListener;
   private IFilePicker.OnChangeLocNameListener mOnChangeLocNameListener;
   private IFilePicker.OnClickListener mOnClickListener;
   /**
    * postUnknownError() feeds this queue, and clearErrorQueue() empties it.
    */
   private JoinedErrorQueue mErrorQueue = new JoinedErrorQueue();

   FilePickerViewSourcesFlattenOut(final ContextProvider contextProvider,
                                   final ServicePermissions<?> servicePermissions,
                                   final ViewFilePickerLoading loadingView,
                                   final IFileSelection selection,
                                   final FilePickerSettings.VTR_FlattenOut viewTypeRoot,
                                   final FilePickerSettings.ViewTypeFiles viewTypeFiles) {
      mContextProvider = contextProvider;
      mServicePermissions = servicePermissions;
      mLoadingView = loadingView;
      mSelection = selection;
      mViewTypeRoot = viewTypeRoot;
      mViewTypeFiles = viewTypeFiles;
      // This getter is passed to every adapter built in setFlattenOutAdapter(), so the
      // view-created listener registered just below is in place before any adapter exists.
      mViewGetter = new ImplDataSourceViewGetter<>(contextProvider.getContext(), SM.getDSP());
      if (viewTypeRoot.mListenerViewCreated != null) {
         setOnViewCreatedListener(viewTypeRoot.mListenerViewCreated);
      }
      // This one-thread pool is handed to each FlattenOutAdapter2 for loading; destroy() shuts it
      // down.
      mExec = Exec.newFixedThreadPool(1, "loading flatten out", 1);
      mViewFlattenOut = new MVW_ScrollListVert<>(contextProvider.getContext());
      mViewFlattenOut.setInterceptForwardTouchEvents(true);
      mViewFlattenOut.getModview().setNumberOfViewsToKeepInRecycler(20);
      // A click on a list row opens that row's source and DTO through mOnOpenDirectoryListener.
      // Any throwable, including one thrown by the listener, is shown in an error dialog instead
      // of reaching the click handler.
      mViewFlattenOut.getClickedHandler().registerListner((v, position) -> {
         try {
            final FlattenOutAdapter2.Item item = mViewFlattenOut.getAdapter().getItem(position);
            if (mOnOpenDirectoryListener != null && item != null) {
               mOnOpenDirectoryListener.onOpenDirectory(item.getSrc(), item.getDTO(), v);
            }
         } catch (Throwable t) {
            Dlg.fixShowError(contextProvider.getContext(), t, Optional.some(new DefaultSourceNameProvider()));
         }

      });
   }

   interface OnOpenDirectoryListener {
      void onOpenDirectory(ISourceManager.ISource source, std.datasource.DTO dto, View view);
   }

   @Override
   public Optional<IFilePicker.LocationSettings> getLocation() {
      // none() is returned only while the list has no laid-out child; once a row exists, the
      // result is some(...), even if it holds null.
      if (mViewFlattenOut == null || mViewFlattenOut.getModview() == null || mViewFlattenOut.getModview().getFirstChild() == null) {
         return Optional.none();
      }
      // The id of the first child view is used as the adapter position, so the location describes
      // the first visible row.
      final int position = mViewFlattenOut.getModview().getFirstChild().getId();
      IFilePicker.LocationSettings ret = null;
      final FlattenOutAdapter2.Item item = mViewFlattenOut.getAdapter().getItem(position);
      if (item != null && item.getDTO() != null) {
         // Returns a location marked as a sources location, carrying only the data source id and
         // item id. If the item or its DTO is null, some(null) is returned rather than none().
         Id id = item.getDTO().get(DTId.class).get();
         ret = new IFilePicker.LocationSettings(id.getDataSourceId(), null, id, null);
         ret.setSourcesLocation(true);
      }
      return Optional.some(ret);
   }

   @Override
   public void setOnChangeIdListener(IFilePicker.OnChangeIdListener onChangeIdListener) {
      mOnChangeIdListener = onChangeIdListener;
   }

   @Override
   public void setOnChangeLocNameListener(IFilePicker.OnChangeLocNameListener onChangeLocNameListener) {
      mOnChangeLocNameListener = onChangeLocNameListener;
   }

   @Override
   public void setCustomRootId(Id id) {
      //not supported
   }

   @Override
   public Task<View> load(IFilePicker.LocationSettings locationSettings) {
      // The LV_SET_ADAPTER loading entry is turned on here and turned off in the completion
      // callback, whether the adapter load succeeds or fails.
      mLoadingView.enabledLoadingTimeout(LV_SET_ADAPTER, true, false);
      final Task.SettableTask<View> task = Task.SettableTask.create();
      // The continuation runs on the main thread because it touches the list. On success it
      // scrolls to the first visible file from locationSettings, if one is given, and then
      // resolves with the list view; an error is forwarded unchanged.
      setFlattenOutAdapter().whenDone(Exec.inMain(), someResultVoid -> {
         mLoadingView.disableLoading(LV_SET_ADAPTER);
         if (someResultVoid.isOk()) {
            if (locationSettings != null && locationSettings.getFirstVisibleFile().isPresent()) {
               // The adapter maps the file id to a row position before the scroll.
               mViewFlattenOut.scrollToItemByPosition(mViewFlattenOut.getAdapter().getItemPosition(locationSettings.getFirstVisibleFile().get()), false);
            }
            task.set(Result.ok(getView()));
         } else {
            task.set(Result.<View, AsyncErr>err(someResultVoid.getErr()));
         }
         return Result.none();
      });
      return task;
   }

   private Task<None> setFlattenOutAdapter() {
      final Task.SettableTask<None> task = Task.SettableTask.create();
      // Must run on the main thread, because the steps below read and may replace the list's
      // adapter.
      Exec.assertMainThread();
      // Reuse path: when no reload is requested and an adapter is already installed, the id and
      // location-name listeners are only told that the location is cleared, and the task completes
      // at once without a refresh. instanceof is false for a null adapter, so the first call
      // always builds a new one.
      if (!mViewTypeRoot.getReloadAdapter() && mViewFlattenOut.getAdapter() instanceof FlattenOutAdapter2) {
         if (mOnChangeIdListener != null) {
            mOnChangeIdListener.onHasChangedId(null, null);
         }
         if (mOnChangeLocNameListener != null) {
            mOnChangeLocNameListener.onHasChangedLocName(Optional.none());
         }
         task.set(Result.none());
         return task;
      }
      Task.create(Exec.inLowPriority(), () -> {
         // Error handling for each source: interrupts, authentication denied, account expired,
         // resource not found and throttling are dropped silently, while permission denied,
         // service unavailable and unmatched errors are posted to the error queue. Every branch
         // returns none, so the handler never passes an error back to the adapter.
         final Result<FlattenOutAdapter2, AsyncErr> result = Result.ok(new FlattenOutAdapter2(mContextProvider,
                 mServicePermissions,
                 mExec,
                 mSelection,
                 mViewTypeRoot,
                 mViewTypeFiles,
                 mViewGetter,
                 (adapter, err1, source1) -> Lang.matchTrace(err1,
                         Lang.unmatched(x -> {
                            postUnknownError(source1, err1);
                            return Result.none();
                         }),
                         Lang.isInterrupt($ -> Result.<AsyncErr>none()),
                         Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, $ -> Result.none()),
                         Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, $ -> {
                            postUnknownError(source1, err1);
                            return Result.none();
                         }),
                         Lang.is(DSErr.class, DSErr.DSErrType.AccountExpired, $ -> Result.none()),
                         Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, $ -> Result.none()),
                         Lang.is(DSErr.DSDownErr.class, DSErr.DSDownErrType.Throttle, $ -> Result.none()),
                         Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, $ -> {
                            postUnknownError(source1, err1);
                            return Result.none();
                         })
                 ),
                 mErrorQueue));
         return result;
      }).whenDone(Exec.inMain(), result -> {
         // The click listener, the long-press listener, the header and the loading colour are all
         // set before the adapter is installed on the list and refreshed.
         if (result.isOk()) {
            result.get().setOnClickedFileListener((view, source, dto) -> doClickFile(source, dto, view));
            // mSelectionStartMode is read only once, here, so a mode change after the adapter is
            // built neither adds nor removes the long-press listener.
            if (mSelectionStartMode == IFilePicker.SelectionStartMode.LONG_PRESS) {
               result.get().setOnLongPressFileListener(new FlattenOutAdapter2.OnLongPressFileListener() {
                  @Override
                  public void onLongPressedFile(View view, ISourceManager.ISource source, DTO dto) {
                     doLongPress(source, dto, view);
                  }

                  @Override
                  public void onLongPressReleaseFile(View view, ISourceManager.ISource source, DTO dto) {

                  }
               });
            }
            result.get().setHeaderView(mViewTypeRoot.mHeaderView);
            if (mViewTypeRoot.mLoadingViewsColor != null) {
               result.get().setLoadingViewsColor(mViewTypeRoot.mLoadingViewsColor);
            }
            mViewFlattenOut.setAdapter(result.get());
            // The task completes only in the refresh callback, after the scroll to
            // mViewLocFlattenOut, so load() reports success once the entries have loaded. The id
            // and location-name listeners below fire earlier, before that refresh finishes.
            result.get().refresh(done -> {
               loadViewLocFlattenOut();
               task.set(Result.<AsyncErr>none());
            });
            if (mOnChangeIdListener != null) {
               mOnChangeIdListener.onHasChangedId(null, null);
            }
            if (mOnChangeLocNameListener != null) {
               mOnChangeLocNameListener.onHasChangedLocName(Optional.none());
            }
         } else {
            task.set(Result.<None, AsyncErr>err(result.getErr()));
         }
         return Result.none();
      }).logErr();
      return task;
   }

   private void postUnknownError(final ISourceManager.ISource source, final Err<?> err) {
      // The queued callback shows a dialog that names the failing source, and the dialog's retry
      // action calls mErrorQueue.doRetry().
      mErrorQueue.enqueue(err.asException(), () -> {
         Dlg.fixShowError(mContextProvider.getContext(),
                 "Unbekannter Fehler mit folgender Quelle: " + mContextProvider.getContext().getText(source.getResIdName()),
                 err,
                 () -> {
                    mErrorQueue.doRetry();
                 },
                 retry -> {

                 },
                 Optional.some(new DefaultSourceNameProvider()));
      }, (e, finished) -> {
         // When the queue reports finished, the installed adapter is refreshed again under its own
         // loading key, LV_REFRESH_ADAPTER, which is cleared once the refresh completes.
         if (finished) {
            mLoadingView.enabledLoadingTimeout(LV_REFRESH_ADAPTER, true, false);
            refreshAdapter().whenDone(Exec.inMain(), done -> {
               mLoadingView.disableLoading(LV_REFRESH_ADAPTER);
               return Result.none();
            });
         }
      });
   }

   /**
    * Reuses the adapter already installed instead of building a new one, so an adapter must be
    * set. Like the first load, it scrolls to mViewLocFlattenOut once the refresh is done.
    */
   private Task<None> refreshAdapter() {
      final Task.SettableTask<None> task = Task.SettableTask.create();
      mViewFlattenOut.getAdapter().refresh(done -> {
         loadViewLocFlattenOut();
         task.set(Result.<AsyncErr>none());
      });
      return task;
   }

   /**
    * Linear search for the saved location; rows without a DTO are skipped. For example, with 10
    * rows and a target equal to the id at index 3, the loop stops at i = 3 and scrolls there; with
    * no match or no target, the list is not moved.
    */
   private void loadViewLocFlattenOut() {
      if (mViewFlattenOut.getAdapter() == null) {
         return;
      }
      FlattenOutAdapter2 adapter = mViewFlattenOut.getAdapter();
      Integer pos = null;
      final int count = adapter.getCount();
      if (mViewLocFlattenOut != null) {
         for (int i = 0; i < count; i++) {
            FlattenOutAdapter2.Item item = adapter.getItem(i);
            DTO dto = item.getDTO();
            if (dto != null && dto.get(DTId.class).get().equals(mViewLocFlattenOut)) {
               pos = i;
               break;
            }
         }
      }
      if (null != pos) {
         mViewFlattenOut.forceScrollToItemByPosition(pos);
      }
   }

   private void doClickFile(final ISourceManager.ISource source, std.datasource.DTO dto, View view) {
      if (dto.get(DTEntryType.class).get() == DTEntryType.EntryType.Directory) {
         throw new NotYetImplementedException();
      }
      // Routes a file click by mode: NONE passes it to the click listener, and SINGLE_CLICK always
      // changes the selection. In LONG_PRESS mode, a click adds to a selection that already exists
      // and otherwise acts as a normal click.
      switch (mSelectionStartMode) {
         case NONE:
            if (mOnClickListener != null) {
               mOnClickListener.onHasClickedFile(source, dto, view);
            }
            break;
         case SINGLE_CLICK:
            doSelect(dto);
            break;
         case LONG_PRESS:
            if (!mSelection.isEmpty()) {
               doSelect(dto);
            } else {
               if (mOnClickListener != null) {
                  mOnClickListener.onHasClickedFile(source, dto, view);
               }
            }
            break;
      }
   }

   /**
    * Only with the Single selection type does clicking an id that is already selected deselect it.
    * With any other type, select(id) is called again even when the id is already selected.
    */
   private void doSelect(std.datasource.DTO dto) {
      Id id = dto.get(DTId.class).get();
      if (mSelection.has(id) && mSelection.getSelectionType() == IFileSelection.SelectionType.Single) {
         mSelection.deselect(id);
      } else {
         mSelection.select(id);
      }
   }

   /**
    * A long press starts a selection only in LONG_PRESS mode and only while nothing is selected;
    * doClickFile() adds further items through clicks.
    */
   private void doLongPress(final ISourceManager.ISource source, std.datasource.DTO dto, View view) {
      switch (mSelectionStartMode) {
         case LONG_PRESS:
            if (mSelection.isEmpty()) {
               doSelect(dto);
            }
            break;
      }
   }

   @Override
   public void setOnClickListener(IFilePicker.OnClickListener onClickListener) {
      mOnClickListener = onClickListener;
   }

   @Override
   public void onViewRemove() {
      //not supported
   }

   /**
    * Shuts down the loading executor, destroys the IFileSelection that was passed in, removes the
    * view getter's listeners and stops the list from acting as a scroll container.
    */
   @Override
   public void destroy() {
      mExec.shutdown();
      mSelection.destroy();
      mViewGetter.clearListener();

      View view = getView();
      view.setScrollContainer(false);
   }

   @Override
   public Task<None> goUp() {
      // Completes at once with none, because the flat list has no parent level.
      return Task.create(Result.none());
   }

   @Override
   public Optional<Id> getCurrentLocation() {
      return Optional.none();
   }

   @Override
   public void setOnHasFilesChangedListener(IFilePicker.OnHasFilesChangedListener onHasFilesChangedListener) {
       //not supported
   }

   @Override
   public void addBitmapInfoProvider(List<IBitmapInfoProvider> providerList) {

   }

   @Override
   public void setSelectionStartMode(IFilePicker.SelectionStartMode mode) {
      mSelectionStartMode = mode;
   }

   void setOnOpenDirectoryListener(OnOpenDirectoryListener listener) {
      mOnOpenDirectoryListener = listener;
   }

   public View getView() {
      return mViewFlattenOut;
   }

   @Override
   public void notifyDataSetInvalidated() {
      // This and notifyDataSetChanged() call the installed adapter directly, so an adapter must
      // already be set.
      mViewFlattenOut.getAdapter().notifyDataSetInvalidated();
   }

   @Override
   public void notifyDataSetChanged() {
      mViewFlattenOut.getAdapter().notifyDataSetChanged();
   }

   @Override
   public void clearErrorQueue() {
      // Empties the queue that postUnknownError() fills.
      mErrorQueue.clear();
   }

   @Override
   public void setDoubleClickListener(IFilePicker.OnDoubleClickListener onDoubleClickListener) {
      throw new NotYetImplementedException();
   }

   @Override
   public void setLongPressListener(IFilePicker.OnLongPressListener onLongPressListener) {
      throw new NotYetImplementedException();
   }

   @Override
   public void setFilterMimeType(DTMimeType.MimeType.Filter filterMimeTyp) {
      throw new NotYetImplementedException();
   }

   @Override
   public MVW_BasicScrollList getScrollListForDnD() {
      return mViewFlattenOut;
   }

   void setOnViewCreatedListener(final FilePickerSettings.VTR_FlattenOut.OnViewCreatedListener<ImageView> listener) {
      // Only image-view creation and reuse are forwarded to the listener from the root settings;
      // the video, directory, regular and loading-page callbacks do nothing. The constructor calls
      // this when the root settings supply a listener.
      mViewGetter.registerListener(new IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ImageView, ViewVideo>() {
         @Override
         public void onCreatedViewImage(final ImageView viewImage, final int position, final Optional<DTO> dto, final boolean selectable) {
            listener.onCreatedViewImage(viewImage, position, dto, selectable);
         }

         @Override
         public void onCreatedViewVideo(final ViewVideo viewVideo, final int position, final DTO dto, final boolean selectable) {

         }

         @Override
         public void onCreatedViewDirectory(final View view, final int position, final DTO dto, final boolean selectable) {

         }

         @Override
         public void onCreatedViewRegular(final View view, final int position, final DTO dto, final boolean selectable) {

         }

         @Override
         public void onCreatedViewLoadingPage(final View view, final boolean selectable) {

         }

         @Override
         public void onReusingViewImage(final ImageView viewImage, final int position, final Optional<DTO> dto, final boolean selectable) {
            listener.onReusingViewImage(viewImage, position, dto, selectable);
         }

      });
   }

}
