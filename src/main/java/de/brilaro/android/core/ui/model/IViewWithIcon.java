package de.brilaro.android.core.ui.model;

/**
 * Interface for view that supports the display of an icon
 */
public interface IViewWithIcon {

    /**
     * Sets the resource color id of an icon
     * @param colorRes a resource color id
     */
    void setIconColorRes(int colorRes);

    /**
     * Sets the size of the Icon.
     * @param size size of the icon
     */
    void setIconSize(int size);
}
