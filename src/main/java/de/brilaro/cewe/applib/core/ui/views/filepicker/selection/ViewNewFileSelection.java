/*
 * A navigable frame that hosts the photo-source browsing views for picking files. It is backed by
 * a FileSelectionProvider that setupFileSelection creates once and that must exist before the
 * provider is used. Selection events from the provider go through one listener, which trims the
 * selection to a single file when the current key allows only one. The listener also limits
 * further selection to the key's maximum, refreshes the action bar title and notifies the weakly
 * held IChangeRunnable callbacks. Each forwardTo pushes a snapshot of the selection and backToLast
 * pops it, and comparing the live selection with the latest snapshot decides whether a
 * confirmation toast appears on leaving a view.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker.selection;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter;
import de.brilaro.cewe.applib.core.ui.views.filepicker.IFileSelectionFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ToastOverlay;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewISource;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.view_navigation.NavigableFrame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import std.Collections;
import std.datasource.abstractions.dao.Id;

public class ViewNewFileSelection extends NavigableFrame implements IFileSelectionFrame
{
    /**
     * Root list of sources, created during setup; goToSourceSelection and jumpTo both forward back
     * to it.
     */
    private ViewAllPhotoSources mListView;

    private FileSelectionProvider mFileSelectionProvider;
    /**
     * Kept in a field because the provider only receives a WeakReference to it; without this
     * strong reference the listener could be collected and selection events would stop arriving.
     */
    private FileSelectionProvider.SelectionChangeListener mListener;
    private boolean mShowSourceName = false;
    private String mActiveSourceName;

    /**
     * Callbacks are held weakly; cleared references are skipped in onSelectionChanged but never
     * removed from the list.
     */
    private LinkedList<WeakReference<AllSourcesAdapter.IChangeRunnable>> mOnSelectionChanged = new LinkedList<>();

    /**
     * Passed along with every selection notification; forwardTo and backToLast reset it to null,
     * so it only applies to the view that was current when setMaicEventId was called.
     */
    private String mMaicEventId = null;
    /**
     * True when the selection size differs from the snapshot taken on entering the current view;
     * it decides whether leaving the view shows the toast.
     */
    private boolean mCurrentContentChangedSelection = false;
    /**
     * Stack of selection snapshots, one pushed per forwardTo and popped per backToLast; the last
     * element belongs to the current view.
     */
    private LinkedList<List<FileSelectionProvider.SelectionPair>> mUnchangedSelections = new LinkedList<>();

    private InfoAssistent mInfo;
    private OnContentViewChanged mContentChangeListener = null;
    /**
     * Never null, because setTitleProvider rejects null.
     */
    private ITitleProvider mTitleProvider = new DefaultTitleProvider();
    private ViewThreads mViewThreads = new ViewThreads(this);

    public ViewNewFileSelection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ViewNewFileSelection(Context context)
    {
        this(context, null);
    }

    public ViewNewFileSelection(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ViewNewFileSelection(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Convenience setup with a single bucket limited to maxFiles, which also serves as the default
     * key.
     */
    public void setupFileSelection(int maxFiles)
    {
        List<FileSelectionKey> list = new ArrayList<>();
        list.add(FileSelectionKeyImpl.fromFileLimit(maxFiles));
        setupFileSelection(list, list.get(0));
    }

    /**
     * May only run once; a second call throws because the provider already exists.
     */
    public void setupFileSelection(List<FileSelectionKey> fileSelectionBuckets, FileSelectionKey defaultKey)
    {
        if (mFileSelectionProvider != null)
        {
            throw new RuntimeException("Setup already done.");
        }

        mFileSelectionProvider = new FileSelectionProviderImpl(fileSelectionBuckets, defaultKey);
        mListener = new FileSelectionProvider.SelectionChangeListener()
        {
            @Override
            public void currentKeyChanged(FileSelectionKey oldKey, FileSelectionKey newKey)
            {
                updatePhotoCount();
                onContentChanged(getCurrentView());
            }

            @Override
            public void onFilesSelected(FileSelectionKey fileSelectionKey, IFileSelection fileSelection, List<Id> ids)
            {
                // Runs before updatePhotoCount so the count and title read the selection after any
                // trimming to one file.
                handleSingleSelection(ids);
                updatePhotoCount();
                onSelectionChanged();
            }

            @Override
            public void onFilesDeselected(FileSelectionKey fileSelectionKey, IFileSelection fileSelection, List<Id> ids)
            {
                updatePhotoCount();
                onSelectionChanged();
            }
        };
        // Only a weak reference is handed over, which is why mListener is kept as a field.
        mFileSelectionProvider.addListener(new WeakReference<>(mListener));

        mListView = new ViewAllPhotoSources(getContext());

        setBackground(getResources().getDrawable(R.drawable.default_structured_background));

        // Relays every content view change of the frame to the external mContentChangeListener.
        setOnContentViewChanged(v -> onContentChanged(v));
        // The first forwardTo pushes the initial selection snapshot, which needs the provider
        // created above.
        forwardTo(mListView);
    }

    public void goToSourceSelection()
    {
        // The toast is shown once if the current view changed the selection, and the old snapshot
        // stack is dropped together with the back stack, keeping only the new view's snapshot.
        boolean changed = mCurrentContentChangedSelection;
        mUnchangedSelections.clear();
        // forwardTo resets mCurrentContentChangedSelection to false, which is why the flag was
        // read into changed beforehand.
        forwardTo(mListView);
        if (changed)
        {
            new ToastOverlay(getContext()).show(R.drawable.ic_check_grey, R
                    .string.selection_alert_short);
        }
        // Clearing happens after navigation, so the frame keeps no back stack nodes from before
        // the return to the source list.
        getBackstack().nodes().clear();
    }

    public void setContentChangeListener(@Nullable OnContentViewChanged listener)
    {
        mContentChangeListener = listener;
        // Called immediately with the current view so a newly set listener learns the present
        // state without waiting for navigation.
        onContentChanged(getCurrentView());
    }

    public void setTitleProvider(@NonNull ITitleProvider provider)
    {
        // Explicit check, since the @NonNull annotation is not enforced at runtime.
        if (provider == null)
            throw new RuntimeException("Null not allowed for ITitleProvider");

        mTitleProvider = provider;
        updateTitle();
    }

    private void onContentChanged(View newView)
    {
        if (mContentChangeListener != null)
        {
            mContentChangeListener.onContentViewChanged(newView);
        }
    }

    /**
     * Forwards the given view to the frame, disabling the maic event and resetting the
     * active source. The current selection is remembered for the new view.
     *
     * @param view - view to be shown to by the frame
     */
    @Override
    public void forwardTo(View view)
    {
        // Per-view state is reset, because the maic id, active source name and change flag belong
        // to the view being left.
        mMaicEventId = null;
        mActiveSourceName = null;
        mCurrentContentChangedSelection = false;

        // The set is copied into an array so the snapshot keeps the elements of this moment rather
        // than following later changes to the set.
        Set<FileSelectionProvider.SelectionPair> selectedFiles = getFileSelectionProvider().getSelectedFiles();
        FileSelectionProvider.SelectionPair[] selectedFilesCopy = new FileSelectionProvider.SelectionPair[selectedFiles.size()];
        selectedFiles.toArray(selectedFilesCopy);
        mUnchangedSelections.add(Arrays.asList(selectedFilesCopy));

        // The snapshot is pushed before super navigates, so it reflects the selection on entry to
        // the new view.
        super.forwardTo(view);
    }


    /**
     * Returns to the last view
     *
     * @return - true if navigation to a view below the
     * last view is possible, otherwise false
     */
    @Override
    public boolean backToLast()
    {
        // Leaving a view in which the selection changed confirms it with a toast.
        if (mCurrentContentChangedSelection)
        {
            new ToastOverlay(getContext()).show(R.drawable.ic_check_grey, R
                    .string.selection_alert_short);
        }

        // Guarded because removeLast on an empty LinkedList throws NoSuchElementException.
        if (!mUnchangedSelections.isEmpty())
        {
            mUnchangedSelections.removeLast();
        }
        mMaicEventId = null;
        mActiveSourceName = null;
        mCurrentContentChangedSelection = false;
        return super.backToLast();
    }

    /**
     * Enables the maic feature for the current view
     *
     * @param eventId - the id to be associated with the current maic presentation
     */
    public void setMaicEventId(String eventId)
    {
        mMaicEventId = eventId;
    }

    private void onSelectionChanged()
    {
        List<Id> pairList = new ArrayList<>(Collections.map(mFileSelectionProvider.getSelectedFiles(), FileSelectionProvider.SelectionPair::getId));

        // Only sizes are compared: with 3 files selected on entry, selecting a fourth makes this
        // true, and deselecting one again makes it false even if a different file was removed, so
        // swapping one file for another counts as unchanged. With no snapshot, any non-empty
        // selection counts as changed.
        mCurrentContentChangedSelection = !mUnchangedSelections.isEmpty() && mUnchangedSelections.getLast().size() != pairList.size() || mUnchangedSelections.isEmpty() && pairList.size() != 0;

        for (WeakReference<AllSourcesAdapter.IChangeRunnable> reference : mOnSelectionChanged)
        {
            if (reference.get() != null)
            {
                reference.get().onNewSelection(pairList, mMaicEventId);
            }
        }
    }

    /**
     * Handles back stack inside this view frame
     */
    public boolean navigateBackwards()
    {
        // A source view may first move up inside its own hierarchy; the frame pops its back stack
        // only when goUp returns false.
        View view = currentView();
        if (view instanceof ViewISource)
        {
            ViewISource currentSource = (ViewISource) view;
            if (currentSource.goUp())
            {
                return true;
            }
        }
        return backToLast();
    }

    public void addOnSelectionChanged(AllSourcesAdapter.IChangeRunnable onSelectionChanged)
    {
        mOnSelectionChanged.add(new WeakReference<>(onSelectionChanged));
    }

    @Override
    public synchronized FileSelectionProvider getFileSelectionProvider()
    {
        // Throws until setupFileSelection has created the provider.
        if (mFileSelectionProvider == null)
            throw new RuntimeException("setupFileSelection needs to be called first.");

        return mFileSelectionProvider;
    }

    /**
     * When the current key allows exactly one file, the first newly selected id is kept and every
     * other selected file is deselected. Example: with A selected, tapping B gives ids [B]; the
     * list [A, B] minus B leaves [A], which is deselected.
     */
    private void handleSingleSelection(List<Id> lastSelectedIds)
    {
        IFileSelection fileSelection = getFileSelectionProvider().getCurrentFileSelection();

        if (getFileSelectionProvider().getCurrentKey().getMaximumNumberOfFilesAllowed() == 1 && lastSelectedIds != null && lastSelectedIds.size() > 0)
        {
            Id id = lastSelectedIds.get(0);
            List<Id> list = new ArrayList<>(fileSelection.getSelectedFiles());
            list.remove(id);
            fileSelection.deselect(list);
        }
    }

    private void updatePhotoCount()
    {
        IFileSelection fileSelection = getFileSelectionProvider().getCurrentFileSelection();
        int maximumNumberOfFilesAllowed = getFileSelectionProvider().getCurrentKey().getMaximumNumberOfFilesAllowed();
        // Example: with a maximum of 5, four selected files allow further selection and five block
        // it. A maximum of 1 or 0 falls to the else branch.
        if (maximumNumberOfFilesAllowed > 1)
        {
            int selectedFiles = fileSelection.getCountSelectedFiles();
            fileSelection.allowFurtherSelection(selectedFiles < maximumNumberOfFilesAllowed);
        } else
        { // single file select or no limit, always allow further selection
            fileSelection.allowFurtherSelection(true);
        }

        updateTitle();
    }

    private void updateTitle()
    {
        // The title is computed on the calling thread and applied to the action bar later through
        // mViewThreads.
        final String title = mTitleProvider.getTitle(getContext(), mShowSourceName, mActiveSourceName, getFileSelectionProvider());

        mViewThreads.mainLater(() ->
        {
            // Requires the view's context to be an AppCompatActivity; when there is no support
            // action bar, the update is skipped.
            ActionBar mActionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
            if (mActionBar == null)
                return;

            mActionBar.show();
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayShowCustomEnabled(false);
            mActionBar.setTitle(title);
        });
    }

    /**
     * Sets the variables {@link ViewNewFileSelection#mShowSourceName} and
     * {@link ViewNewFileSelection#mActiveSourceName} which are used by the
     * {@link ViewNewFileSelection#mTitleProvider}
     * to update the title.
     *
     * @param name              - calculated title of the active source
     * @param isSourceSelection - whether the source name is shown instead of the selection count
     */
    @Override
    public void setRequestedTitle(@Nullable String name, boolean isSourceSelection)
    {
        mActiveSourceName = name;
        mShowSourceName = isSourceSelection;
        updateTitle();
    }

    public String getActiveSourceName()
    {
        return mActiveSourceName;
    }

    /**
     * Whether the file selection allows multiple files to be selected
     *
     * @return true if the current key allows an unlimited number of files (maximum of 0), else false
     */
    @Override
    public boolean isMultiselectionAllowed()
    {
        return mFileSelectionProvider.getCurrentKey().getMaximumNumberOfFilesAllowed() == 0;
    }

    public void setData(final InfoAssistent pInfo)
    {
        mInfo = pInfo;
    }

    @Override
    public InfoAssistent getInfoAssistent()
    {
        return mInfo;
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        // The keys used here must match those read in onRestoreInstanceState.
        bundle.putParcelable("super", parcelable);
        bundle.putParcelable("selectionstate", getFileSelectionProvider().saveInstanceState());
        bundle.putBoolean("mCurrentContentChangedSelection", mCurrentContentChangedSelection);
        // mInfo is only written when present.
        if (mInfo != null)
        {
            UtilBundle.marshallInto(bundle, "mInfo", mInfo);
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // A state this view did not produce as a Bundle goes straight to the superclass.
        if (!(state instanceof Bundle))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        mCurrentContentChangedSelection = bundle.getBoolean("mCurrentContentChangedSelection", false);
        mInfo = UtilBundle.unmarshallFrom(bundle, "mInfo", InfoAssistent.class);
        // Goes through getFileSelectionProvider, so setupFileSelection must run before state is
        // restored or this throws.
        getFileSelectionProvider().restoreInstanceState(bundle.getParcelable("selectionstate"));

        // The superclass state nested under "super" is restored last, after this view's own
        // fields.
        super.onRestoreInstanceState(bundle.getParcelable("super"));
    }

    @Override
    public int getMaxFilesAllowed()
    {
        return mFileSelectionProvider.getCurrentKey().getMaximumNumberOfFilesAllowed();
    }

    public void jumpTo(@NonNull Id id)
    {
        // Explicit check despite @NonNull, because the annotation is not enforced at runtime.
        if (id == null)
            return;

        mListView.withAdapter(pIAdapter ->
        {
            AllSourcesAdapter adapter = pIAdapter;
            main.runNow(() ->
            {
                // Returning to the list pushes a fresh snapshot and resets per-view state, then
                // the back stack is cleared before the adapter jumps to the id.
                forwardTo(mListView);
                getBackstack().nodes().clear();
                adapter.jumpTo(getContext(), id);
            });
            return null;
        });
    }

    public interface ITitleProvider
    {
        /**
         * The boolean tells whether a source name should be shown instead of the selection count;
         * activeSourceName may be null.
         */
        String getTitle(Context context, boolean showNonImageSourceName, String activeSourceName, FileSelectionProvider fileSelectionProvider);
    }

    public static class DefaultTitleProvider implements ITitleProvider
    {
        @Override
        public String getTitle(Context context, boolean showNonImageSourceName, String activeSourceName, FileSelectionProvider fileSelectionProvider)
        {
            int selected = fileSelectionProvider.getCurrentFileSelection().getCountSelectedFiles();
            int max = fileSelectionProvider.getCurrentKey().getMaximumNumberOfFilesAllowed();

            String title;
            // Example: a maximum of 0 (no limit) always shows the source name, or the
            // choose_source string when no source is active. With a maximum of 5, two selected
            // files give "2/5", and seven selected are clamped to "5/5".
            if (showNonImageSourceName || max == 0)
            {
                if (activeSourceName == null)
                {
                    title = context.getResources().getString(R.string.choose_source);
                } else
                {
                    title = activeSourceName;
                }
            } else
            {
                selected = Math.min(selected, max);
                title = selected + "/" + max;
            }

            return title;
        }
    }


}
