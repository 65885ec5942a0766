package de.brilaro.cewe.applib.core.ui.help;

/**
 * Listener that is called when the help gets dismissed.
 */
public interface OnHelpDismissListener {
    /**
     * activePage is the page that was showing when the help was dismissed.
     */
    void onDismiss(int activePage);
}
