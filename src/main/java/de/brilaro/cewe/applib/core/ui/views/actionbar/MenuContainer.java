package de.brilaro.cewe.applib.core.ui.views.actionbar;

import android.view.Menu;

/**
 * Holds the options menu of an activity once the activity has created it.
 */
public class MenuContainer
{
    private Menu mMenu;

    public void setMenu(Menu menu)
    {
        mMenu = menu;
    }

    public Menu getMenu()
    {
        return mMenu;
    }
}
