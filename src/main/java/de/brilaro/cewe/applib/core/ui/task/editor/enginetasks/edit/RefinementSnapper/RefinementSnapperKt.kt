@file:JvmName("RefinementSnapperKt")

package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementSnapper

import de.brilaro.cewe.wdyppm.v1.ProjectDocument

/** Erstellt einen [RefinementSnapper] für ein bestimmtes [ProjectDocument] */
internal fun createRefinementSnapperForDocument(doc: ProjectDocument): RefinementSnapper {
    // The document is not consulted; every document gets the same snapper.
    return DefaultRefinementSnapper()
}
