/*
 * Callback that receives a project model and an area image, together with the isIdUpdate flag
 * chosen by the caller.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

interface ImageUpdateListener {
    fun onImageUpdate(
        projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>, areaImage: AreaImage,
        isIdUpdate: Boolean
    )
}
