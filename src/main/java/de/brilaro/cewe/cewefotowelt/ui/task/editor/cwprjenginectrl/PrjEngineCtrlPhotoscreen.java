/*
 * Connects the generic project-engine controller to photoscreen-specific edit, touch, preview and
 * artwork-drawing engines, which all share the one PhotoscreenEditor passed in. The edit engine
 * and the artwork drawer are each built once and then reused. Once the drawer is built it is
 * handed to the edit engine, so the edit engine must exist before the drawer is requested. The
 * layout calls pass viewport sizes to the edit engine and do nothing until it exists. Groups come
 * from the editor and can be neither moved nor removed, and each undo or redo rebinds the editor
 * to the project's current model.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl;

import android.content.Context;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit.PEE_CewePhotoscreen;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePhotoscreen;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePhotoscreen;
import de.brilaro.cewe.photoscreen.PhotoscreenEditor;
import de.brilaro.cewe.photoscreen.ProjectDocumentPhotoscreen;
import de.brilaro.cewe.photoscreen.render.ArtworkDrawerPhotoscreen;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

public class PrjEngineCtrlPhotoscreen extends AbsPrjEngineCtrl<ProjectDocumentPhotoscreen> {

	/**
	 * Null until createProjectEditEngine first runs, and until then resizeContentIfNeeded and
	 * computeAreaPositions do nothing.
	 */
	private PEE_CewePhotoscreen mPrjEditEngine;

	private PhotoscreenEditor mModelEditor;

	/**
	 * Built by the first call to createArtworkDrawer and reused after that; invalidateArtwork
	 * throws NullPointerException while it is still null.
	 */
	private ArtworkDrawerPhotoscreen mArtworkDrawer;

	public PrjEngineCtrlPhotoscreen(final UIController uiController,
			final CWProject<ProjectDocumentPhotoscreen> project, final ImageController imageController,
			final PhotoscreenEditor modelEditor) {
		super(uiController, uiController.getGraphicsForEngines(), project, imageController, modelEditor);
		// Kept so the factory methods below can give the same editor instance to every engine they
		// build.
		this.mModelEditor = modelEditor;

		initEngines();
	}

	@Override
	protected IProductPreviewEngine createProductPreviewEngine(final UIController mController, final PRE_Cewe projectRenderEngine,
			final CWProject<ProjectDocumentPhotoscreen> project) {
		return new PPE_CewePhotoscreen<ProjectDocumentPhotoscreen>(mController, projectRenderEngine, project, mModelEditor);
	}

	@Override
	protected PTE_Cewe createProjectTouchEngine(Context context, ImageController imageController, int outsideToolOffset, float toolRadius, SnapController snapController) {
		return new PTE_CewePhotoscreen(context, getController().getGraphicsForEngines(), outsideToolOffset, toolRadius, mAreaHelper, snapController,mImagePreviewsCallbacks);
	}

	@Override
	protected PEE_Cewe createProjectEditEngine(UIController mController, final ImageController imageController, final int outsideToolOffset,
			final float toolRadius, SnapController snapController) {
		if (mPrjEditEngine == null) {
			// mArtworkDrawer may still be null at this point; createArtworkDrawer later passes the
			// finished drawer in through setArtworkDrawer. Later calls return this instance and
			// ignore their own arguments.
			mPrjEditEngine = new PEE_CewePhotoscreen(mController, imageController, outsideToolOffset, toolRadius, mAreaHelper, mModelEditor, mArtworkDrawer, snapController,mImagePreviewsCallbacks);
		}
		return mPrjEditEngine;
	}

	@Override
	protected List<Group> getGroupsOrdered() {
		return mModelEditor.getGroups();
	}

	@Override
	protected IArtworkDrawer createArtworkDrawer(final float fullViewportScale) {
		if (mArtworkDrawer == null) {
			final CWMResources mod = mController.getCEWE().getModule(CWMResources.class);
			// The last argument is one density-independent pixel converted to screen pixels.
			mArtworkDrawer = new ArtworkDrawerPhotoscreen(mGraphics, mod.getFactory(), fullViewportScale, mModelEditor, UIProperties.dipToPix(1));
			// Needs createProjectEditEngine to have run first, otherwise mPrjEditEngine is null
			// and this line throws NullPointerException.
			mPrjEditEngine.setArtworkDrawer(mArtworkDrawer);
		}
		return mArtworkDrawer;
	}

	public void invalidateArtwork() {
		// Recomputes the drawer's folding rectangle at the current full-viewport scale, using the
		// shared graphics object.
		mArtworkDrawer.updateFoldingRect(mGraphics, getFullViewportScale(false));
	}

	@Override
	public void movePrjGrp(final GroupId grpIdFrom, final GroupId grpIdTo) {
		// Always throws a RuntimeException, whatever group ids are passed.
		throw new RuntimeException("PhotoscreenGroups can't be moved!");
	}

	@Override
	public void removePrjGrp(final GroupId grpIdToRemove) {
		throw new RuntimeException("PhotoscreenGroups can't be removed!");
	}

	public void resizeContentIfNeeded(float viewportWidth, float viewportHeight) {
		if (mPrjEditEngine != null) {
			mPrjEditEngine.resizeContentIfNeeded(viewportWidth, viewportHeight, true);
		}
	}

	public void computeAreaPositions(float viewportWidth, float viewportHeight) {
		if (mPrjEditEngine != null) {
			mPrjEditEngine.computeAreaPositions(viewportWidth, viewportHeight);
			// The matrices are saved only after the new area positions have been computed, so they
			// match this viewport size.
			mPrjEditEngine.saveMatrices();
		}
	}
	
	@Override
	protected void onRedone() {
		super.onRedone();
		// Runs after the base undo/redo handling and points the editor at the model the project
		// holds now, so the editor does not keep working on the model from before the step.
		mModelEditor.setModel(getProject().getModel().get());
	}

	@Override
	protected void onUndone() {
		super.onUndone();
		mModelEditor.setModel(getProject().getModel().get());
	}
	@Override
	public boolean shouldShowStoryboardHints(){
		// Fixed at false for photoscreens, whatever the project state.
		return false;
		
	}
}
