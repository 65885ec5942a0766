package de.brilaro.cewe.applib.core.ui.help;

import android.view.View;

public interface IDynamicHelp {
    View getView();

    boolean hasNextPages();

    int getActivePage();

    /**
     * The parameter is the index of the page to show, such as a value saved from getActivePage().
     */
    void setActivePage(int previouslyViewedPages);

    /**
     * Switches to the next help pages.
     */
    void switchToNextPages();

    /**
     * Switches to the previous help pages.
     */
    void switchToPreviousPages();

    void setOnPageChangeListener(OnHelpPageChangeListener pageChangeListener);

    void setOnDismissListener(OnHelpDismissListener dismissListener);
}
