/*
 * Captures a model, an area image and an id-update flag, and passes all three unchanged to each
 * ImageUpdateListener it is invoked with.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

internal class EditorEngineOnWorkingAreaImageUpdateClosure(
    private val model: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>, private val area: AreaImage,
    private val updatedId: Boolean
) :
    (ImageUpdateListener) -> Unit {
    override fun invoke(it: ImageUpdateListener) {
        it.onImageUpdate(model, area, updatedId)
    }
}
