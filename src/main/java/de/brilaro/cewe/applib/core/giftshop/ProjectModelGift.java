/*
 * Editor project model for gift projects: the constructor accepts only CWProjectGift projects and
 * opens on Page0 when no page is given. internalPersistData puts a createCopy of the edited
 * document onto the project. It then forks a task that saves a preview, gathers the model's
 * dependencies and saves the project as SafeKind.User, writing those dependencies to the project
 * index in the same transaction. getFeatures tells the editor which features to offer and at which
 * scope.
 */
package de.brilaro.cewe.applib.core.giftshop;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureChangePages;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureImageRotation;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureMoveAndZoom;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureScopes;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.IEditorFeature;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import std.Result;
import std.datasource.DataSourcePool;

public class ProjectModelGift extends AbsProjectModel {

    public ProjectModelGift(Context context, CWProjectPPM<? extends ProjectDocument> project, DataSourcePool dsp, GroupId activePage) {
        // A null activePage falls back to Page0, so the base class always receives a page id.
        super(context, project, dsp, activePage == null ? GroupId.Page0 : activePage);

        // The type check runs after super, so a mismatched project fails with a RuntimeException
        // naming its model kind only once the base constructor has run.
        if (!(project instanceof CWProjectGift)) {
            throw new RuntimeException("Trying to open AdventCalendar-Editor with project of wrong type: " + project.getProjectModelKind());
        }
    }

    @Override
    public void internalPersistData(Context context) {
        ProjectDocumentGift model = ProjectDocumentGift.createCopy((ProjectDocumentGift) getDocument());
        CWProjectGift storedProject = (CWProjectGift) getProject();
        // The model is set before forking, so getModel() inside the background task reads this
        // createCopy result rather than the editor's live document.
        storedProject.setModel(model);

        Forked.forkRunIgnoreInterrupt(() -> {
            storedProject.savePreview(context);
            DTDependencies.CCWDependencies dep = new DTDependencies.CCWDependencies();
            storedProject.getModel().get().gatherDependencies(dep);
            // The dependency write runs inside the save's transaction callback, and the save
            // result is checked with assertOk on the forked thread, not on the caller's thread.
            storedProject.save(CWProject.SafeKind.User, transaction -> {
                CWProjectIndex.writeProjectDependencies(transaction, new DTDependencies(dep));
                return Result.none();
            }).assertOk();
        });
    }

    @Override
    public List<Pair<EditorFeatureScopes, Class<? extends IEditorFeature>>> getFeatures() {
        // Two area-scoped features (image rotation, move and zoom) and one page-scoped feature
        // (changing pages).
        return CollectionsKt.listOf(
                new Pair<>(EditorFeatureScopes.PAGE, EditorFeatureChangePages.class),
                new Pair<>(EditorFeatureScopes.AREA, EditorFeatureImageRotation.class),
                new Pair<>(EditorFeatureScopes.AREA, EditorFeatureMoveAndZoom.class)
        );
    }
}
