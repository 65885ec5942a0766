package de.brilaro.cewe.applib.core.utils;

import android.view.View;
import android.view.ViewGroup;

import std.Procedure;

/**
 * Walks view hierarchies.
 */
public final class UtilViewGroup {
    private UtilViewGroup() {
    }

    /** Calls visitor for view and, depth first, for every view below it; a null view is skipped. */
    public static void recurseHierarchy(View view, Procedure<View> visitor) {
        if (view == null) {
            return;
        }
        visitor.apply(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recurseHierarchy(group.getChildAt(i), visitor);
            }
        }
    }
}
