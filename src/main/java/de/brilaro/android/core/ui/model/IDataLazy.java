package de.brilaro.android.core.ui.model;

/**
 * Interface for lazilly loaded data sources
 */

public interface IDataLazy {

    /**
     * The objects shall be loaded later and the data set shall be notified once all changes has been made
     * @return true, if has been notified or false otherwise.
     */
    boolean hasFinishedLoading();

}
