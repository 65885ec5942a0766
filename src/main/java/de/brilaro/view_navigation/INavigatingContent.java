package de.brilaro.view_navigation;

/**
 * A content view that wants to know the navigation that shows it.
 */
public interface INavigatingContent {
    void setNavigation(INavigation navigation);
}
