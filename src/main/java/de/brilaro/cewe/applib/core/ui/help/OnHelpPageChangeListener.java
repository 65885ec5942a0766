package de.brilaro.cewe.applib.core.ui.help;

/**
 * Interface definition for a callback to be invoked when the help page changes.
 */
public interface OnHelpPageChangeListener {

    /**
     * Called when the help page changes.
     *
     * @param helpPage The new help page.
     */
    void onHelpPageChanged(int helpPage);
}
