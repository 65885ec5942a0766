/*
 * Editor project model for photobooks: it declares which editor features apply at page and area
 * scope, has no mask or overlay area, and persists by setting the edited document on the book
 * project and saving it.
 */
package de.brilaro.cewe.applib_book

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureChangePages
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureImageRotation
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureMoveAndZoom
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureScopes
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.IEditorFeature
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.cewe.wdyppm.v1.GroupId
import std.datasource.DataSourcePool

/**
 * A null groupId opens the model on the cover group.
 */
class ProjectModelBook(
    context: Context,
    project: CWProjectBook,
    dsp: DataSourcePool,
    groupId: GroupId?,
) : AbsProjectModel<CWProjectBook>(context, project, dsp, groupId ?: GroupId.Cover) {


    /**
     * Page changes apply at page scope; rotation and move-and-zoom both apply at area scope, so
     * AREA appears twice.
     */
    override fun getFeatures(): List<Pair<EditorFeatureScopes, Class<out IEditorFeature>>> {
        return listOf(
                EditorFeatureScopes.PAGE to EditorFeatureChangePages::class.java,
                EditorFeatureScopes.AREA to EditorFeatureImageRotation::class.java,
                EditorFeatureScopes.AREA to EditorFeatureMoveAndZoom::class.java
        )
    }

    override fun getMaskAndOverlayArea(): AreaSVGArtwork? {
        return null
    }

    override fun internalPersistData(context: Context) {
        // The cast throws if the editor holds a document that is not a ProjectDocumentBook; the
        // project is then saved with the user save kind.
        project.setModel(ProjectDocumentBook.createCopy(document as ProjectDocumentBook))
        project.save(CWProject.SafeKind.User)
    }
}
