/*
 * Adapts the generic editor project model to a phone case project by fixing its editor group, its
 * editing features and how edits are written back. The model starts on GroupId.Page0 unless a
 * group is given. Image rotation and move/zoom act per area, while mask rotation acts globally.
 * Persisting copies the edited document into the project, renders a preview and then saves.
 */
package de.brilaro.applib_mobilecase.model

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureImageRotation
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureMaskRotation
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureMoveAndZoom
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureScopes
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.IEditorFeature
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.cewe.wdyppm.v1.GroupId
import std.datasource.DataSourcePool

/**
 * A null id falls back to GroupId.Page0.
 */
class ProjectModelCase(
    context: Context,
    project: CWProjectCase,
    dsp: DataSourcePool,
    id: GroupId?
) : AbsProjectModel<CWProjectCase>(
    context,
    project,
    dsp,
    id ?: GroupId.Page0
) {

    override fun allowNullSelection(): Boolean {
        return false
    }

    override fun getMaskAndOverlayArea(): AreaSVGArtwork? = null

    override fun getFeatures(): List<Pair<EditorFeatureScopes, Class<out IEditorFeature>>> {
        return listOf(
            Pair(EditorFeatureScopes.AREA, EditorFeatureImageRotation::class.java),
            Pair(EditorFeatureScopes.AREA, EditorFeatureMoveAndZoom::class.java),
            Pair(EditorFeatureScopes.GLOBAL, EditorFeatureMaskRotation::class.java)
        )
    }

    /**
     * The document is cast to ProjectDocumentCase, and context!! throws if the context is null
     * even though the parameter is nullable. The copied model is set on the project first, so the
     * preview and the save that follow see the edited state.
     */
    override fun internalPersistData(context: Context?) {
        val pdc = ProjectDocumentCase.createCopy(getDocument() as ProjectDocumentCase)
        getProject().setModel(pdc)
        getProject().saveCasePreview(context!!)
        getProject().save(CWProject.SafeKind.User)
    }

}
