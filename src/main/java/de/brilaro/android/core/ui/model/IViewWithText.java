package de.brilaro.android.core.ui.model;

/**
 * Defines the API to set the color of a text view
 */

public interface IViewWithText {

    /**
     * Sets the color of the TextView
     * @param color color of the TextView
     */
    void setTextColor(int color);
}
