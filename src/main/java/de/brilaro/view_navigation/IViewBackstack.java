package de.brilaro.view_navigation;

import android.os.Bundle;

import java.util.List;

import de.brilaro.view_navigation.detail.ViewBackstackImpl;

/**
 * The views a navigation has left, oldest first, as saved states from which they are rebuilt.
 */
public interface IViewBackstack {
    List<ViewBackstackImpl.Node> nodes();

    Bundle saveState();

    void restoreState(Bundle state);
}
