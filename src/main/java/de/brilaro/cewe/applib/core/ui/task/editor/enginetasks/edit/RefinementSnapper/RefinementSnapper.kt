package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementSnapper

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

/** Ist eine generische Möglichkeit, Elemente in den Refinementbereich zu manipulieren */
abstract class RefinementSnapper() {
    /** Bewegt [Area] in den Refinementbereich. Gibt zurück, ob das Element verschoben oder verkleinert wurde */
    abstract fun constrainArea(area: Area): Boolean

    companion object {
        /** Erstellt einen [RefinementSnapper] für ein bestimmtes [ProjectDocument] */
        @JvmStatic
        fun createForDocument(doc: ProjectDocument): RefinementSnapper {
            // All construction goes through this factory, so callers never name the concrete
            // snapper.
            return createRefinementSnapperForDocument(doc)
        }

    }
}
