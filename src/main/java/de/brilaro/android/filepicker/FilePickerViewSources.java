/*
 * Adapts a view of sources to the file picker view interface, so the picker can show a list or
 * grid of sources in place of a folder listing. The constructor picks the merged sources view for
 * the centered grid type and the per-type sources view for any other type, and several calls then
 * forward to that object. load throws away the old adapters, builds new ones from the context
 * provider and the selection, tells any registered listeners that there is no id and no location
 * name, and returns the view as an already finished task. Navigation, filters and click listeners
 * are accepted but ignored, so goUp does nothing and the location queries report none.
 */
package de.brilaro.android.filepicker;

import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.views.IBitmapInfoProvider;

import java.util.List;

import std.Destroyable;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

class FilePickerViewSources implements ImplFilePickerBasic.IFilePickerView
{
    private final ContextProvider mContextProvider;
    private final IFileSelection mSelection;
    /**
     * Assigned only in the constructor; every forwarding method relies on it being non-null.
     */
    private IViewSources mViewSources;
    /**
     * Stays null until a listener is set; load skips the notification while it is null.
     */
    private IFilePicker.OnChangeIdListener mOnChangeIdListener;
    private IFilePicker.OnChangeLocNameListener mOnChangeLocNameListener;

    FilePickerViewSources(ContextProvider contextProvider, FilePickerSettings.ViewTypeRoot viewTypeRoot, IFileSelection selection)
    {
        // Only CenteredGrid gets the merged view, which needs just the Android context; every
        // other type passes viewTypeRoot on so that view can lay itself out.
        if (viewTypeRoot.getType().equals(FilePickerSettings.ViewTypeRoot.ViewType.CenteredGrid))
        {
            mViewSources = new ViewSourcesMerged(contextProvider.getContext());
        } else
        {
            mViewSources = new ViewSources(contextProvider.getContext(), viewTypeRoot);
        }

        mContextProvider = contextProvider;
        mSelection = selection;
    }

    @Override
    public void destroy()
    {
        mViewSources.destroyView();
    }

    public View getView()
    {
        return mViewSources.getView();
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        // Each adapter is cast to MVAbsAdapter, so an adapter of any other type would throw
        // ClassCastException here.
        for (Adapter adapter : mViewSources.getAdapters())
        {
            ((MVAbsAdapter) adapter).notifyDataSetInvalidated();
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        for (Adapter adapter : mViewSources.getAdapters())
        {
            ((MVAbsAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void clearErrorQueue()
    {

    }

    @Override
    public Task<None> goUp()
    {
        // Completes at once with an empty result and never changes what is shown.
        return Task.create(Result.none());
    }

    @Override
    public Optional<Id> getCurrentLocation()
    {
        // There is never a current location id at this level.
        return Optional.none();
    }

    @Override
    public void setOnClickListener(IFilePicker.OnClickListener onClickListener)
    {

    }

    @Override
    public void setDoubleClickListener(IFilePicker.OnDoubleClickListener listener)
    {

    }

    /**
     * Drag and drop works on the scroll list of whichever sources view the constructor chose.
     */
    @Override
    public MVW_BasicScrollList getScrollListForDnD()
    {
        return mViewSources.getScrollList();
    }

    @Override
    public void setFilterMimeType(DTMimeType.MimeType.Filter mimeTypeFilter)
    {

    }

    @Override
    public void setLongPressListener(IFilePicker.OnLongPressListener onLongPressListener)
    {

    }

    @Override
    public void setOnHasFilesChangedListener(IFilePicker.OnHasFilesChangedListener onHasFilesChangedListener)
    {

    }

    @Override
    public void setCustomRootId(Id id)
    {

    }

    @Override
    public void setSelectionStartMode(IFilePicker.SelectionStartMode selectionStartMode)
    {

    }

    @Override
    public Optional<IFilePicker.LocationSettings> getLocation()
    {
        return Optional.none();
    }

    @Override
    public void addBitmapInfoProvider(List<IBitmapInfoProvider> bitmapInfoProviderList)
    {

    }

    @Override
    public Task<View> load(IFilePicker.LocationSettings location)
    {
        // Adapters and views are replaced below, so this must run on the main thread.
        Exec.assertMainThread();

        // Adapters may still be null before the first load, which is why they are checked before
        // the loop.
        if (mViewSources.getAdapters() != null)
        {
            for (Adapter adapter : mViewSources.getAdapters())
            {
                // Only adapters that implement Destroyable are released; the others are simply
                // dropped when new ones are set up.
                if (adapter instanceof Destroyable)
                    ((Destroyable) adapter).destroy();
            }
        }

        // Must come after the old adapters are destroyed, because it replaces them with fresh ones
        // for the same selection.
        mViewSources.setUpSourceAdapter(mContextProvider, mSelection);

        if (mOnChangeIdListener != null)
        {
            // Old ID cannot be resolved at this level, thus null. The new
            // ID is no ID, it's a name. Therefore 'none'
            mOnChangeIdListener.onHasChangedId(null, Optional.none());
        }

        if (mOnChangeLocNameListener != null)
        {
            // Sources have no location name, so listeners always receive none.
            mOnChangeLocNameListener.onHasChangedLocName(Optional.none());
        }

        // The view is ready at once, so the task is created already completed with it.
        return Task.create(Result.ok(getView()));
    }

    @Override
    public void setOnChangeIdListener(IFilePicker.OnChangeIdListener onChangeIdListener)
    {
        mOnChangeIdListener = onChangeIdListener;
    }

    @Override
    public void setOnChangeLocNameListener(IFilePicker.OnChangeLocNameListener onChangeLocNameListener)
    {
        mOnChangeLocNameListener = onChangeLocNameListener;
    }

    /**
     * Not part of the picker interface; the listener is handed straight to the sources view, which
     * reports the chosen source and location id.
     */
    void setOnOpenSourceListener(OnOpenSourceListener onOpenSourceListener)
    {
        mViewSources.setOnOpenSourceListener(onOpenSourceListener);
    }

    @Override
    public void onViewRemove()
    {
        mViewSources.onViewRemove();
    }

    /**
     * Passed through unchanged, so it takes effect in whichever sources view the constructor
     * chose.
     */
    void setGrayoutOfflineSources(boolean grayoutOfflineSources)
    {
        mViewSources.setGrayoutOfflineSources(grayoutOfflineSources);
    }

    interface OnOpenSourceListener
    {
        void onOpenSource(ISourceManager.ISource source, Id locId);
    }
}
