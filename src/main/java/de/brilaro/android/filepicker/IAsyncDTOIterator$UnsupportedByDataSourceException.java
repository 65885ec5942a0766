package de.brilaro.android.filepicker;

/**
 * Thrown when a data source cannot honour an iterator setting, such as the additional fetch size.
 */
public class IAsyncDTOIterator$UnsupportedByDataSourceException extends Exception {
}
