package de.brilaro.android.filepicker;

/**
 * Kind of change an iterator reports; Failed carries an error, the others carry entries.
 */
public enum IAsyncDTOIterator$DataSetChangedSignal {
    Failed, Appended, Invalidated, NoChanges;
}
