package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import de.brilaro.cewe.resources.LayoutProvider;

import java.util.List;

/**
 * Gives LayoutCtl the filter options, base filters and the provider used for the layout bar.
 */
public interface LayoutFilterDataProvider {
    /**
     * Returns all FilterOptions, which should be in the choosen list
     */
    List<FilterOption> getOptions() throws InterruptedException;


    /**
     * Returns a base filter, which extracts i.e. the article ids
     */
    List<LayoutProvider.Filter> createBaseFilter();

    /**
     * returns a special implementation of a LayoutProvider
     */
    LayoutProvider getLayoutProvider();

    /**
     * @return a default preselected FilterOption or null
     */
    FilterOption getPreSelectedOption(List<FilterOption> fromList) throws InterruptedException;

    /**
     * Adds special photo counts, like LayoutCtl#COUNT_ALL_COUNTS, to the available photo counts
     */
    void addSpecialPhotocounts(FilterOption activeOption, List<Integer> availablePhotocounts) throws InterruptedException;

    /**
     * @return a string to be shown inside an info dialog while filtering for layouts,
     * or null if there is no info
     */
    String getDialogInfoString();
}
