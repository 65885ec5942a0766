package de.brilaro.cewe.applib.core.ui.views.actionbar;

/**
 * An activity that keeps its options menu in a MenuContainer.
 */
public interface IMenuProvider {
    MenuContainer getMenuContainer();
}
