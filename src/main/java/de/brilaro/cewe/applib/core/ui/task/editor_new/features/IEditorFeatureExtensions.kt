package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.view.View

/**
 * Returns false without calling bind when any required view is missing, so bind may assume its
 * views exist.
 */
fun IEditorFeature.bindSafely(layout: View): Boolean {
    // binding is only possible if all required views exist in the layout
    for (id in requiredViews()) {
        if (layout.findViewById<View?>(id) == null) {
            return false
        }
    }
    bind(layout)
    return true
}
