package de.brilaro.cewe.applib.core.ui.views.actionbar;

import android.view.Menu;

/**
 * Holds the options menu of an activity once it has been created.
 */
public class MenuContainer {
    private Menu mMenu;

    public void setMenu(Menu menu) {
        mMenu = menu;
    }
}
