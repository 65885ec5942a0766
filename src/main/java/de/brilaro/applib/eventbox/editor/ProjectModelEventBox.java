/*
 * Editor model for an event-box project. It opens on the OuterCover group unless another group is
 * given, resolves mask and overlay areas through an EventBoxEditor bound to the loaded document,
 * and lists the editor features it offers. Persisting sets a copy of the edited document as the
 * project's model and saves through EventBoxProject.saveProject, which also sets the working
 * project and writes the preview.
 */
package de.brilaro.applib.eventbox.editor;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureChangePages;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureImageRotation;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureMoveAndZoom;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureOverlayToggle;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureScopes;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.IEditorFeature;
import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.event_box.EventBoxEditor;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.collections.Arrays;

import java.util.List;

import kotlin.Pair;

import std.datasource.DataSourcePool;

public class ProjectModelEventBox extends AbsProjectModel<CWProjectEventBox> {
    /**
     * Built once in the constructor around the document from getDocument(). getMaskAndOverlayArea
     * depends on it.
     */
    private EventBoxEditor mEditor;

    public ProjectModelEventBox(Context context, CWProjectEventBox project, DataSourcePool dataSourcePool, GroupId selectedGroupId) {
        super(context, project, dataSourcePool, selectedGroupId == null ? GroupId.OuterCover : selectedGroupId);

        mEditor = new EventBoxEditor((ProjectDocumentEventBox) getDocument());
    }

    @Override
    public void internalPersistData(Context context) throws InterruptedException {
        // The document returned by createCopy, not the edited instance, becomes the project's
        // model before the save.
        ProjectDocumentEventBox newProjectDocument = ProjectDocumentEventBox.createCopy((ProjectDocumentEventBox) getDocument());
        getProject().setModel(newProjectDocument);
        EventBoxProject.saveProject(context, getProject());
    }

    @Override
    public AreaSVGArtwork getMaskAndOverlayArea() {
        // The area follows the current page's group, so changing pages changes which mask area is
        // returned.
        return mEditor.getMaskArea(getCurrentPage().getGroup());
    }

    @Override
    public List<Pair<EditorFeatureScopes, Class<? extends IEditorFeature>>> getFeatures() {
        // Changing pages and toggling the overlay are global features, while rotation and move and
        // zoom act on the selected area.
        return Arrays.toList(
                new Pair<>(EditorFeatureScopes.GLOBAL, EditorFeatureChangePages.class),
                new Pair<>(EditorFeatureScopes.AREA, EditorFeatureImageRotation.class),
                new Pair<>(EditorFeatureScopes.AREA, EditorFeatureMoveAndZoom.class),
                new Pair<>(EditorFeatureScopes.GLOBAL, EditorFeatureOverlayToggle.class));
    }

    @Override
    public boolean allowNullSelection() {
        // Returning false tells the base model that a null selection is not allowed.
        return false;
    }

    @Override
    public boolean zoomInOnSelectedArea() {
        return false;
    }
}
