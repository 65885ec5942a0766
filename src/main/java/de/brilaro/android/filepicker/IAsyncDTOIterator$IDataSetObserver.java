package de.brilaro.android.filepicker;

/**
 * Callback for iterator changes; callers cannot assume it runs on the main thread.
 */
public interface IAsyncDTOIterator$IDataSetObserver {
    void onDataSetChanged(IAsyncDTOIterator$IDataSetChangedEvent e);
}
