/*
 * Declares what an editor engine must offer: redrawing, loading a page of a project model by group
 * and plane, reporting a working image change, and returning a widget project, which may be null.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

interface EditorEngineBindings {
    fun refreshDrawableState()

    /**
     * areaImage defaults to null, so callers may load a page without naming an image area.
     */
    fun loadPage(
        projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>,
        group: Group,
        plane: PlaneType,
        areaImage: AreaImage? = null
    )

    fun onWorkingImageUpdate(
        projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>,
        areaImage: AreaImage
    )
    fun getWidgetProject(): WidgetProject?
}
