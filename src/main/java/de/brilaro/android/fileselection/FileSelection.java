/*
 * Keeps selected Ids in per-data-source lists inside a HashMap keyed by getDataSourceId, plus an
 * AtomicInteger with the total count that an optional upper limit is checked against. The select
 * and deselect methods update both structures and then notify listeners held through
 * WeakReference; a listener whose referent has been collected is dropped during notification. In
 * Single mode an Id already present is not added again. saveInstanceState writes the key list, one
 * serializable list per key, the mode and the limit into a Bundle. restoreInstanceState reads them
 * back and re-selects each list, so the limit and duplicate checks run again.
 */
package de.brilaro.android.fileselection;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.util.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import std.Optional;
import std.datasource.abstractions.dao.Id;

/**
 * Implementation of IFileSelection which stores the selected Ids grouped by their DataSourceId.
 */
public class FileSelection implements IFileSelection {


    /** Type of selection the FileSelection operates on. */
    private SelectionType mSelectionType;

    /** Set through allowFurtherSelection. */
    private boolean mFurtherSelectionAllowed;

    /**
     * Bundle keys for saved state; each data-source id is also written as its own key beside these
     * three.
     */
    private final String KEY_SELECTION_MODE = "mode";
    private final String KEY_SELECTIONS_KEYS = "keys";
    private final String KEY_UPPER_LIMIT = "limit";

    /** Upper limit of selected files, -1 for none. If the limit is
     * reached, additional selections will be ignored. */
    private int mUpperLimit = -1;
    /**
     * Counts entries across all lists, including repeated Ids in Multiple mode; this is the value
     * compared with mUpperLimit.
     */
    private final AtomicInteger mSelectionSize = new AtomicInteger(0);
    /**
     * Listeners are held weakly and pruned in runOnListeners once their referent is gone.
     */
    private final ArrayList<WeakReference<SelectionChangeListener>> mChangeListeners = new ArrayList<>();

    /**
     * Selected Ids, keyed by their DataSourceId. */
    private final HashMap<String, ArrayList<Id>> mSelectedFilesByDataSource = new HashMap<>();

    /**
     * Returns the selection list for the given DataSourceId.
     * If there is no such list present, an empty one is created and stored. */
    private ArrayList<Id> getSelectionForDataSource(String key) {
        // Locking the map makes concurrent callers for a new key share one list instead of each
        // storing its own.
        synchronized (mSelectedFilesByDataSource) {
            if (mSelectedFilesByDataSource.containsKey(key)) {
                return mSelectedFilesByDataSource.get(key);
            } else {
                ArrayList<Id> selection = new ArrayList<>();
                mSelectedFilesByDataSource.put(key, selection);
                return  selection;
            }
        }
    }

    // C'structors /////////////////////////////////////////////////////////////////////////////////

    /** Initializes the FileSelection Instance with a SelectionType of Single. */
    public FileSelection() {
        this(SelectionType.Single);
    }

    /** Initializes a FileSelection Instance with the given SelectionType. */
    public FileSelection(SelectionType selectionType) {
        mSelectionType = selectionType;
    }

    // IFileselection //////////////////////////////////////////////////////////////////////////////

    @Override
    public void setSelectionType(SelectionType selectionType) {
        mSelectionType = selectionType;
    }

    @Override
    public boolean select(Id file) {
        synchronized (mSelectionSize) {
            // check if the file had been selected before if only single selection is allowed
            if (getSelectionType() == SelectionType.Single && has(file)) {
                return false;
            }
            // Increments first and undoes it when over the limit. With mUpperLimit 3 and 3
            // selected, the count becomes 4 > 3, goes back to 3, and false is returned. With -1 no
            // selection is rejected.
            if (mSelectionSize.incrementAndGet() > mUpperLimit && mUpperLimit != -1) {
                mSelectionSize.decrementAndGet();
                return false;
            }
            getSelectionForDataSource(file.getDataSourceId()).add(file);
            // Listeners run while the mSelectionSize monitor is still held.
            runOnListeners(listener -> listener.onFilesSelected(this, Collections.singletonList(file)));
            return true;
        }
    }


    @Override
    public List<Id> select(List<Id> selection) {
        if (selection.isEmpty()) {
            return Collections.emptyList();
        }
        // Sorts the caller's list in place so each run of equal data-source ids fetches its list
        // once; the caller sees its list reordered.
        Collections.sort(selection, (Comparator.comparing(Id::getDataSourceId)));
        ArrayList<Id> actuallySelected = new ArrayList<>();
        String lastKey = selection.get(0).getDataSourceId();
        ArrayList<Id> selectionSet = getSelectionForDataSource(lastKey);
        synchronized (mSelectionSize) {
            for (Id file : selection) {
                if (!lastKey.equals(file.getDataSourceId())) {
                    lastKey = file.getDataSourceId();
                    selectionSet = getSelectionForDataSource(lastKey);
                }
                // selectionSet already holds items added earlier in this call, so in Single mode
                // duplicates inside the input are skipped as well.
                if (getSelectionType() == SelectionType.Single && selectionSet.contains(file)) {
                    // file is already selected
                    continue;
                }
                // Stops at the first item over the limit. With limit 5, 4 already selected and 3
                // requested, one item is added and returned and the other two are ignored.
                if (mSelectionSize.incrementAndGet() > mUpperLimit && mUpperLimit != -1) {
                    mSelectionSize.decrementAndGet();
                    break;
                }
                selectionSet.add(file);
                actuallySelected.add(file);
            }
        }
        // Listeners get one call with the accepted items, even when that list is empty.
        runOnListeners(listener -> listener.onFilesSelected(this, actuallySelected));
        return actuallySelected;
    }

    @Override
    public boolean deselect(Id file) {
        // List.remove drops only the first matching entry, so in Multiple mode one call removes
        // one copy.
        if (getSelectionForDataSource(file.getDataSourceId()).remove(file)) {
            mSelectionSize.decrementAndGet();
            // Dropping an emptied list removes the key, so has and getSelectedFiles(folder) return
            // early for that source.
            if (getSelectionForDataSource(file.getDataSourceId()).isEmpty()) {
                mSelectedFilesByDataSource.remove(file.getDataSourceId());
            }
            runOnListeners(listener -> listener.onFilesDeselected(this, Collections.singletonList(file)));
            return true;
        }
        return false;
    }

    @Override
    public List<Id> deselect(List<Id> deselection) {
        if (deselection.isEmpty()) {
            return Collections.emptyList();
        }
        Collections.sort(deselection, (Comparator.comparing(Id::getDataSourceId)));
        ArrayList<Id> actuallyDeselected = new ArrayList<>();
        String lastKey = deselection.get(0).getDataSourceId();
        ArrayList<Id> selectionSet = getSelectionForDataSource(lastKey);
        synchronized (mSelectionSize) {
            for (Id file : deselection) {
                if (!lastKey.equals(file.getDataSourceId())) {
                    // Once the loop moves past a key, that key's list is removed from the map if
                    // it became empty.
                    if (selectionSet.isEmpty()) {
                        mSelectedFilesByDataSource.remove(lastKey);
                    }
                    lastKey = file.getDataSourceId();
                    selectionSet = getSelectionForDataSource(lastKey);
                }
                if (selectionSet.remove(file)) {
                    actuallyDeselected.add(file);
                    mSelectionSize.decrementAndGet();
                }
            }
        }
        runOnListeners(listener -> listener.onFilesDeselected(this, actuallyDeselected));
        return actuallyDeselected;

    }

    @Override
    public void deselectAll() {
        mSelectionSize.set(0);
        mSelectedFilesByDataSource.clear();
    }

    @Override
    public Set<Id> getSelectedFiles() {
        HashSet<Id> selectedFiles = new HashSet<>();
        // The union over all keys goes into a HashSet, so repeated Ids appear once.
        for(String dataSourceKey : mSelectedFilesByDataSource.keySet()) {
            selectedFiles.addAll(mSelectedFilesByDataSource.get(dataSourceKey));
        }
        return selectedFiles;
    }

    @Override
    public Set<Id> getSelectedFiles(final Id folder) {
        // Only files of the folder's own data source can lie below it, so other lists are not
        // scanned.
        if (!mSelectedFilesByDataSource.containsKey(folder.getDataSourceId())) {
            return Collections.emptySet();
        }
        HashSet<Id> selectedFiles = new HashSet<>();
        for (Id file : mSelectedFilesByDataSource.get(folder.getDataSourceId())) {
            Optional<Id> parent = file.getParent();
            // Walks up the ancestor chain until it reaches folder or the root, so nested
            // descendants count as well as direct children. For a file in a/b, the parent b fails,
            // its parent a matches, and the file is added.
            while (parent.isPresent()) {
                if (parent.get().equals(folder)) {
                    selectedFiles.add(file);
                    break;
                }
                parent = parent.get().getParent();
            }
        }
        return selectedFiles;
    }

    @Override
    public int getCountSelectedFiles() {
        return mSelectionSize.get();
    }

    @Override
    public boolean isEmpty() {
        return getCountSelectedFiles() == 0;
    }

    @Override
    public boolean has(Id file) {
        if (!mSelectedFilesByDataSource.containsKey(file.getDataSourceId())) {
            return false;
        }
        return mSelectedFilesByDataSource.get(file.getDataSourceId()).contains(file);
    }

    @Override
    public Parcelable saveInstanceState() {
        Bundle bundle = new Bundle();
        // The stored key list is what lets restoreInstanceState find each per-source entry.
        ArrayList<String> keys = new ArrayList<>(mSelectedFilesByDataSource.keySet());
        bundle.putStringArrayList(KEY_SELECTIONS_KEYS, keys);

        for (String key : mSelectedFilesByDataSource.keySet()) {
            ArrayList<Id> fileSet = getSelectionForDataSource(key);
            bundle.putSerializable(key, fileSet);
        }

        bundle.putString(KEY_SELECTION_MODE, mSelectionType.name());
        bundle.putInt(KEY_UPPER_LIMIT, mUpperLimit);
        return bundle;
    }

    @Override
    public void restoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle)state;
        // Limit and mode are restored before any select, so the re-selection below is checked
        // against the saved values.
        mUpperLimit = bundle.getInt(KEY_UPPER_LIMIT);
        mSelectionType = SelectionType.valueOf(bundle.getString(KEY_SELECTION_MODE));

        ArrayList<String> keys = bundle.getStringArrayList(KEY_SELECTIONS_KEYS);
        if (keys != null) {
            for (String key : keys) {
                ArrayList<Id> selectionSet = (ArrayList<Id>)bundle.getSerializable(key);
                // Goes through select(List), which sorts the list, applies the limit and mode
                // checks and notifies listeners; entries already held are kept, so restored Ids
                // are added to the current selection.
                select(selectionSet);
            }
        }
    }

    @Override
    public void allowFurtherSelection(boolean allowed) {
        mFurtherSelectionAllowed = allowed;
    }

    @Override
    public void destroy() {
        mChangeListeners.clear();
        mSelectedFilesByDataSource.clear();
    }

    @Override
    public SelectionType getSelectionType() {
        return mSelectionType;
    }

    @Override
    public void addSelectionListener(WeakReference<SelectionChangeListener> listener) {
        mChangeListeners.add(listener);
    }

    /**
     * Cleared references are collected and removed after the loop, because removing them during
     * iteration would throw ConcurrentModificationException.
     */
    private synchronized void runOnListeners(Consumer<SelectionChangeListener> action) {
        ArrayList<WeakReference<SelectionChangeListener>> finished = new ArrayList<>();
        for (WeakReference<SelectionChangeListener> listenerRef : mChangeListeners) {
            SelectionChangeListener listener = listenerRef.get();
            if (listener != null) {
                action.accept(listener);
            } else {
                finished.add(listenerRef);
            }
        }
        mChangeListeners.removeAll(finished);
    }
}
