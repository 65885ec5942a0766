/*
 * Connects the generic project-engine controller to poster-specific edit, touch and preview
 * engines and a plain ArtworkDrawer, all sharing the one PosterEditor passed in. The edit engine
 * is built once and reused, while a new artwork drawer is built on every request. The layout calls
 * pass the viewport size to the edit engine and do nothing until it exists. Groups come from the
 * editor and can be neither moved nor removed, and each undo or redo rebinds the editor to the
 * project's current model.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit.PEE_CewePoster;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePoster;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePoster;
import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.cewe.poster.ProjectDocumentPoster;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

public class PrjEngineCtrlPoster extends AbsPrjEngineCtrl<ProjectDocumentPoster> {

	/**
	 * Null until createProjectEditEngine first runs; resizeContentIfNeeded and
	 * computeAreaPositions check for this.
	 */
	private PEE_CewePoster projectEditEngine;

	private PosterEditor mModelEditor;

	public PrjEngineCtrlPoster(final UIController author, final ImageController imageController, final CWProject<ProjectDocumentPoster> project,
			final PosterEditor editor) {
		super(author, author.getGraphicsForEngines(), project, imageController, editor);
		this.mModelEditor = editor;

		initEngines();
	}

	@Override
	protected PEE_Cewe createProjectEditEngine(de.brilaro.cewe.applib.core.ui.UIController mController, final ImageController imageExchange, final int outsideToolOffset,
			final float toolRadius, SnapController snapController) {
		if (projectEditEngine == null) {
			// Built on the first call only. Later calls return this same instance and ignore the
			// arguments they are given.
			projectEditEngine = new PEE_CewePoster(mController, imageExchange, outsideToolOffset, toolRadius, mAreaHelper, mModelEditor, snapController,mImagePreviewsCallbacks);
		}
		return projectEditEngine;
	}

	@Override
	protected IArtworkDrawer createArtworkDrawer(final float fullViewportScale) {
		// Not cached: each call builds a new ArtworkDrawer from the resources module's factory at
		// the given scale.
		final CWMResources mod = mController.getCEWE().getModule(CWMResources.class);
		return new ArtworkDrawer(mGraphics, mod.getFactory(), fullViewportScale);
	}

	@Override
	protected PTE_Cewe createProjectTouchEngine(Context context, ImageController imageController, int outsideToolOffset, float toolRadius, SnapController snapController) {
		return new PTE_CewePoster(context, outsideToolOffset, toolRadius, mAreaHelper, snapController,mImagePreviewsCallbacks);
	}

	@Override
	protected IProductPreviewEngine createProductPreviewEngine(de.brilaro.cewe.applib.core.ui.UIController mController, final PRE_Cewe projectRenderEngine,
			final CWProject<ProjectDocumentPoster> project) {
		return new PPE_CewePoster<ProjectDocumentPoster>(mController, projectRenderEngine, project, mModelEditor);
	}

	@Override
	public void movePrjGrp(final GroupId grpIdFrom, final GroupId grpIdTo) {
		// Always throws a RuntimeException, whatever group ids are passed.
		throw new RuntimeException("PosterGroups can't be moved!");
	}

	@Override
	public void removePrjGrp(final GroupId grpIdToRemove) {
		// Always throws, so a poster keeps every group the editor supplies.
		throw new RuntimeException("PosterGroups can't be removed!");
	}

	@Override
	protected List<Group> getGroupsOrdered() {
		// The order is exactly the order of the editor's group list.
		return mModelEditor.getGroups();
	}

	public void resizeContentIfNeeded(float viewportWidth, float viewportHeight) {
		if (projectEditEngine != null) {
			// The trailing true is passed on every call; the call does nothing while the edit
			// engine is still null.
			projectEditEngine.resizeContentIfNeeded(viewportWidth, viewportHeight, true);
		}
	}

	public void computeAreaPositions(float viewportWidth, float viewportHeight) {
		if (projectEditEngine != null) {
			projectEditEngine.computeAreaPositions(viewportWidth, viewportHeight);
			// The matrices are saved only after the positions for the new viewport have been
			// computed.
			projectEditEngine.saveMatrices();
		}
	}

	@Override
	protected void onRedone() {
		super.onRedone();
		// After the base handling, points the editor at the model the project now holds, so it
		// does not keep editing the model from before the redo.
		mModelEditor.setModel(getProject().getModel().get());
	}

	@Override
	protected void onUndone() {
		super.onUndone();
		// Same rebinding as in onRedone, done after the base undo handling.
		mModelEditor.setModel(getProject().getModel().get());
	}
	@Override
	public boolean shouldShowStoryboardHints(){
		// Fixed at false for posters, whatever the project state.
		return false;
		
	}
}
