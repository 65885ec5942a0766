// Stand-in for androidx.recyclerview:recyclerview-selection 1.x, which the registry does not serve.
// Small working replacement: a long press on an item starts the selection, taps then toggle items;
// the predicate decides which keys may change, observers hear of every change.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionTracker<K> {

    public abstract void addObserver(SelectionObserver<K> observer);

    public abstract boolean hasSelection();

    public abstract Selection<K> getSelection();

    public abstract boolean isSelected(K key);

    public abstract boolean select(K key);

    public abstract boolean deselect(K key);

    public abstract boolean clearSelection();

    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        /**
         * The stub's tracker never calls this. The library checks it per position, for example
         * during band and range selection.
         */
        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {
        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final ItemDetailsLookup<K> mDetailsLookup;
        private SelectionPredicate<K> mPredicate = new SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };

        /**
         * The stub ignores selectionId and storage and checks no argument. The library rejects a
         * null or blank id and null arguments, and uses the id and storage to save and restore the
         * selection with the instance state. Here the selection is not kept across that.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mDetailsLookup = detailsLookup;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            mPredicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new DefaultTracker<>(mRecyclerView, mKeyProvider, mDetailsLookup, mPredicate);
        }
    }

    private static final class DefaultTracker<K> extends SelectionTracker<K> {
        private final Selection<K> mSelection = new Selection<>();
        private final List<SelectionObserver<K>> mObservers = new ArrayList<>();
        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final SelectionPredicate<K> mPredicate;

        DefaultTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider, ItemDetailsLookup<K> lookup,
                       SelectionPredicate<K> predicate) {
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mPredicate = predicate;
            GestureDetector detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    ItemDetailsLookup.ItemDetails<K> details = lookup.getItemDetails(e);
                    if (details != null && details.getSelectionKey() != null) {
                        select(details.getSelectionKey());
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    ItemDetailsLookup.ItemDetails<K> details = lookup.getItemDetails(e);
                    if (!hasSelection() || details == null || details.getSelectionKey() == null) {
                        return false;
                    }
                    K key = details.getSelectionKey();
                    return isSelected(key) ? deselect(key) : select(key);
                }
            });
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // taps that change the selection are consumed, so items don't open meanwhile
                    return detector.onTouchEvent(e) && hasSelection();
                }
            });
        }

        @Override
        public void addObserver(SelectionObserver<K> observer) {
            mObservers.add(observer);
        }

        @Override
        public boolean hasSelection() {
            return !mSelection.isEmpty();
        }

        @Override
        public Selection<K> getSelection() {
            return mSelection;
        }

        @Override
        public boolean isSelected(K key) {
            return mSelection.contains(key);
        }

        private void changed(K key, boolean selected) {
            int position = mKeyProvider.getPosition(key);
            if (position != RecyclerView.NO_POSITION && mRecyclerView.getAdapter() != null) {
                // This notifies without a payload, so the whole item is rebound. The library
                // passes SELECTION_CHANGED_MARKER as the payload.
                mRecyclerView.getAdapter().notifyItemChanged(position);
            }
            for (SelectionObserver<K> o : mObservers) {
                o.onItemStateChanged(key, selected);
            }
        }

        private void notifyChanged() {
            for (SelectionObserver<K> o : mObservers) {
                o.onSelectionChanged();
            }
        }

        @Override
        public boolean select(K key) {
            if (isSelected(key) || !mPredicate.canSetStateForKey(key, true)) {
                return false;
            }
            if (!mPredicate.canSelectMultiple()) {
                for (K other : new ArrayList<>(mSelection.mKeys)) {
                    mSelection.mKeys.remove(other);
                    changed(other, false);
                }
            }
            mSelection.mKeys.add(key);
            changed(key, true);
            notifyChanged();
            return true;
        }

        @Override
        public boolean deselect(K key) {
            if (!isSelected(key) || !mPredicate.canSetStateForKey(key, false)) {
                return false;
            }
            mSelection.mKeys.remove(key);
            changed(key, false);
            notifyChanged();
            return true;
        }

        @Override
        public boolean clearSelection() {
            if (!hasSelection()) {
                return false;
            }
            for (K key : new ArrayList<>(mSelection.mKeys)) {
                mSelection.mKeys.remove(key);
                changed(key, false);
            }
            notifyChanged();
            return true;
        }
    }
}
