package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.content.Context
import android.view.View
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorEngine

interface IEditorFeature {

    /**
     * Here are bindings and intercomponent relations set. Components must be fully loaded before
     * activate can be called.
     */
    fun init(editingEngine: EditorEngine, context: Context)

    /**
     * View was loaded
     */
    fun bind(layout: View)

    /**
     * Unbinds all views.
     */
    fun unbind()

    /**
     * When the user has access, then we can interact
     */
    fun activate()

    /**
     * When the user has no currently access, then we can not interact
     */
    fun deactivate()

    /**
     * View ids that must exist in the layout before bind is called; bindSafely checks them.
     */
    fun requiredViews(): List<Int>
}
