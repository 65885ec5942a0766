package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import de.brilaro.cewe.resources.LayoutProvider;

import java.util.List;

/**
 * One selectable layout filter; setCurrent compares options through the typed equals overload
 * below.
 */
public interface FilterOption {
    /**
     * This collection identifier will prefered to be selected
     */
    String[] getLayoutCollections();

    /**
     * Add some specific LayoutProvider.Refs, like product id
     */
    void addAdditionalFilters(List<LayoutProvider.Filter> filters);

    /**
     * Typed overload, not Object.equals; LayoutCtl.setCurrent skips the reload when the current
     * option returns true here for the new one.
     */
    boolean equals(FilterOption other);


    /**
     * Returns the string to display as filteroption
     */
    String getDisplayName();

    /**
     * Some FilterOptions may need to be reloaded once group changed
     */
    boolean needsRedefineAfterGroupChange();

    /**
     * @return probably the current instance, or a new FilterOption of the same kind with a new groupid
     */
    FilterOption redefineAfterGroupChange() throws InterruptedException;
}
