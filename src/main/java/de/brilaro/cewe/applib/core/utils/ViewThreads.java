package de.brilaro.cewe.applib.core.utils;

import android.view.View;

/**
 * Background threads of a view: they are interrupted when the view is detached from its window.
 */
public class ViewThreads extends AbsLifecycleThreads {

    public ViewThreads(View view) {
        super(view.getClass().getSimpleName() + " threads");
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                interrupt();
            }
        });
    }
}
