package de.brilaro.android.core.ui.model;

/**
 * Implemented by views whose separator color the adapter sets on each bind.
 */
public interface IViewWithSeparator {

    /**
     * Sets the color of a separator.
     * @param color color of the separator
     */
    void setSeparatorColor(int color);
}
