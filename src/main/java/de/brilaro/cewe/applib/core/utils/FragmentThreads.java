package de.brilaro.cewe.applib.core.utils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * Background threads of a fragment: they are interrupted when the fragment is destroyed.
 */
public class FragmentThreads extends AbsLifecycleThreads {

    public FragmentThreads(Fragment fragment) {
        super(fragment.getClass().getSimpleName() + " threads");
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                interrupt();
            }
        });
    }
}
