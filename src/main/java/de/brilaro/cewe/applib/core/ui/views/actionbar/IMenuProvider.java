package de.brilaro.cewe.applib.core.ui.views.actionbar;

/**
 * An activity that hands out the options menu of its application bar.
 */
public interface IMenuProvider
{
    MenuContainer getMenuContainer();
}
