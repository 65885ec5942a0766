/*
 * Base adapter that keeps its own list of data set observers and delivers change, invalidate and
 * added notifications to them on the main thread. A notify call made on the main thread dispatches
 * at once. From any other thread it is posted to a Handler on the main looper, so observers run
 * later and not on the calling thread. Each notification kind is gated by its own flag, all
 * enabled initially. Subclasses supply the row data through the remaining Adapter methods, and
 * isEmpty follows from their getCount.
 */
package de.brilaro.android.core.ui.mvw.model;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.Adapter;

import java.util.ArrayList;

public abstract class MVAbsAdapter implements Adapter {
    /**
     * Handler bound to the main looper, used to move notifications off background threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mNotifyDataSetChangedEnabled = true;
    private boolean mNotifyDataSetInvalidatedEnabled = true;
    private boolean mNotifyDataSetAddedEnabled = true;
    private ArrayList<DataSetObserver> mDataSetObservers = new ArrayList<>();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // A null observer throws IllegalArgumentException, and registering the same observer a
        // second time throws IllegalStateException.
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mDataSetObservers) {
            if (mDataSetObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mDataSetObservers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mDataSetObservers) {
            int index = mDataSetObservers.indexOf(observer);
            // Removing an observer that was never registered throws IllegalStateException.
            if (index == -1) {
                throw new IllegalStateException("Observer " + observer + " was not registered.");
            }
            if (mDataSetObservers != null) {
                mDataSetObservers.remove(observer);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * The UI will be informed that the data set has changed
     *
     * @note Has to be called if the data set has been changed!!!
     */
    public void notifyDataSetChanged() {
        if (!mNotifyDataSetChangedEnabled) {
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // The lock is taken inside the posted task when it runs on the main thread, not by the
            // calling thread.
            mHandler.post(() -> {
                synchronized (mDataSetObservers) {
                    dispatchOnChanged();
                }
            });
        } else {
            synchronized (mDataSetObservers) {
                dispatchOnChanged();
            }
        }
    }

    public void notifyDataSetInvalidated() {
        if (!mNotifyDataSetInvalidatedEnabled) {
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mHandler.post(() -> {
                synchronized (mDataSetObservers) {
                    dispatchOnInvalidated();
                }
            });
        } else {
            synchronized (mDataSetObservers) {
                dispatchOnInvalidated();
            }
        }
    }

    public void notifyDataSetAdded() {
        if (!mNotifyDataSetAddedEnabled) {
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // Unlike the other two notifications, this dispatch takes no lock on the observer
            // list.
            mHandler.post(() -> dispatchOnAdded());
        } else {
            dispatchOnAdded();
        }
    }

    private void dispatchOnAdded() {
        // Observers that are MVDataSetObserver get onAdded; plain DataSetObservers have no such
        // callback and get onInvalidated instead.
        for (int i = mDataSetObservers.size() - 1; i >= 0; i--) {
            DataSetObserver observer = mDataSetObservers.get(i);
            if (observer instanceof MVDataSetObserver) {
                ((MVDataSetObserver) observer).onAdded();
            } else {
                observer.onInvalidated();
            }
        }
    }

    private void dispatchOnChanged() {
        // Walks from last to first, so the most recently registered observer is notified first.
        for (int i = mDataSetObservers.size() - 1; i >= 0; i--) {
            mDataSetObservers.get(i).onChanged();
        }
    }

    private void dispatchOnInvalidated() {
        for (int i = mDataSetObservers.size() - 1; i >= 0; i--) {
            mDataSetObservers.get(i).onInvalidated();
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
