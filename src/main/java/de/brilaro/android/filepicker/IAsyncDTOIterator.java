package de.brilaro.android.filepicker;

import java.util.List;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;

/**
 * Types around the asynchronous iteration of a file picker location: the change signals, events and observers of its data set.
 */
public interface IAsyncDTOIterator {

    /**
     * Kind of change an iterator reports; Failed carries an error, the others carry entries.
     */
    public enum DataSetChangedSignal {
        Failed, Appended, Invalidated, NoChanges;
    }

    /**
     * Describes one change reported by an asynchronous iterator to its observers.
     */
    public interface IDataSetChangedEvent {
        /**
         * @return the entries of this event or the error.
         */
        Result<List<DTO>, DSErr> getEntries();
        IAsyncDTOIterator.DataSetChangedSignal getType();
    }

    /**
     * Callback for iterator changes; callers cannot assume it runs on the main thread.
     */
    public interface IDataSetObserver {
        void onDataSetChanged(IAsyncDTOIterator.IDataSetChangedEvent e);
    }

    /**
     * Thrown when a data source cannot honour an iterator setting, such as the additional fetch size.
     */
    public class UnsupportedByDataSourceException extends Exception {
    }
}
