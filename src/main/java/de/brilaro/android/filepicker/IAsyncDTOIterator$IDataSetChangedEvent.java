package de.brilaro.android.filepicker;

import java.util.List;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;

/**
 * Describes one change reported by an asynchronous iterator to its observers.
 */
public interface IAsyncDTOIterator$IDataSetChangedEvent {
    /**
     * @return the entries of this event or the error.
     */
    Result<List<DTO>, DSErr> getEntries();
    IAsyncDTOIterator$DataSetChangedSignal getType();
}
