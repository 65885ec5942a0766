package de.brilaro.view_navigation;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A place that shows one content view at a time and navigates forward to new ones and back along
 * its backstack.
 */
public interface INavigation {

    /** Told before and after the content changes; forward is false for back navigation. */
    interface INavigationTransitionListener {
        void onStartTransition(View from, View to, boolean forward);

        void onEndTransition(View from, View to, boolean forward);
    }

    /** Gets the (weakly held) listeners while they can't change. */
    interface WithNavigationTransitionListeners {
        void with(List<WeakReference<INavigationTransitionListener>> listeners);
    }

    IViewBackstack backstack();

    /** Shows dest, keeping the current view on the backstack. */
    void forwardTo(View dest);

    /** Shows the last view of the backstack again; false when the backstack is empty. */
    boolean backToLast();

    void addNavigationTransitionListener(WeakReference<INavigationTransitionListener> listener);

    void removeNavigationTransitionListener(INavigationTransitionListener listener);

    void withNavigationTransitionListeners(WithNavigationTransitionListeners listener);
}
