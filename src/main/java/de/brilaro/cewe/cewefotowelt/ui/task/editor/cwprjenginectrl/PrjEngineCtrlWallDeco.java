/*
 * Builds the wall decoration's editing, touch, artwork and preview engines around one
 * WallDecoEditor, so every engine reads and writes the same model. The edit engine is built lazily
 * and cached in mProjectEditEngine. The viewport methods do nothing until it exists. Undo and redo
 * hand the project's restored model back to the editor.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl;

import android.content.Context;

import com.brilaro.wdg.RectF;

import java.util.List;

import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.ArtworkDrawerWallDeco;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CeweWallDeco;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePoster;
import de.brilaro.cewe.poster.ProjectDocumentWallDeco;
import de.brilaro.cewe.poster.WallDecoEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidGraphics;

/**
 * Engine controller for wall decorations: one fixed page, edited like a poster, with the wall
 * decoration's background and artwork drawer; groups can be neither moved nor removed.
 */
public class PrjEngineCtrlWallDeco extends AbsPrjEngineCtrl<ProjectDocumentWallDeco> {

	/**
	 * Shared with the edit engine, artwork drawer and preview engine built below; it must be set
	 * before initEngines runs.
	 */
	private final WallDecoEditor mModelEditor;
	/**
	 * Null until the base class asks for the edit engine; resizeContentIfNeeded and
	 * computeAreaPositions check for null and skip until then.
	 */
	private PEE_Cewe mProjectEditEngine;

	public PrjEngineCtrlWallDeco(final UIController author, final ImageController imageController,
			final CWProject<ProjectDocumentWallDeco> project, final WallDecoEditor editor) {
		super(author, author.getGraphicsForEngines(), project, imageController, editor);
		mModelEditor = editor;
		// Runs after mModelEditor is assigned, because the engine factories use it.
		initEngines();
	}

	@Override
	protected PEE_Cewe createProjectEditEngine(de.brilaro.cewe.applib.core.ui.UIController controller, final ImageController imageController,
			final int outsideToolOffset, final float toolRadius, SnapController snapController) {
		// A second call returns the cached engine instead of building another, so this field
		// always holds the engine that was handed out.
		if (mProjectEditEngine == null) {
			mProjectEditEngine = new PEE_Cewe(controller, AndroidGraphics.getInstance(), imageController, outsideToolOffset, toolRadius,
					mAreaHelper, snapController, mImagePreviewsCallbacks) {
				// The plane rectangle is ignored: the single page has one background, kept by the
				// editor.
				@Override
				protected String getCurrentBackgroundId(RectF planeRect) {
					return mModelEditor.getBackgroundId();
				}

				@Override
				protected ListenableFuture<List<String>> setBackground(final Object background, RectF planeRect) {
					// The background must be an AbsAdapterBackgrounds.IBackground; its URI goes to
					// the editor in a task submitted to GCD, and the returned future gives the
					// editor's list of strings.
					return GCD.submit("setBackground",
							() -> mModelEditor.setProductionBackground(((AbsAdapterBackgrounds.IBackground) background).getUri()));
				}
			};
		}
		return mProjectEditEngine;
	}

	@Override
	protected IArtworkDrawer createArtworkDrawer(final float fullViewportScale) {
		// The drawer takes its resource factory from the CWMResources module of the controller's
		// CEWE instance.
		final CWMResources mod = mController.getCEWE().getModule(CWMResources.class);
		return new ArtworkDrawerWallDeco(mGraphics, mod.getFactory(), fullViewportScale, mModelEditor);
	}

	@Override
	protected PTE_Cewe createProjectTouchEngine(Context context, ImageController imageController, int outsideToolOffset, float toolRadius,
			SnapController snapController) {
		// Touch handling is the poster's, with the shared area helper, snap controller and preview
		// callbacks.
		return new PTE_CewePoster(context, outsideToolOffset, toolRadius, mAreaHelper, snapController, mImagePreviewsCallbacks);
	}

	@Override
	protected IProductPreviewEngine createProductPreviewEngine(de.brilaro.cewe.applib.core.ui.UIController controller,
			final PRE_Cewe projectRenderEngine, final CWProject<ProjectDocumentWallDeco> project) {
		return new PPE_CeweWallDeco<>(controller, projectRenderEngine, project, mModelEditor);
	}

	@Override
	public void movePrjGrp(final GroupId grpIdFrom, final GroupId grpIdTo) {
		// Throws for any pair of groups, so callers must not offer moving for this product.
		throw new RuntimeException("WallDeco groups can't be moved!");
	}

	@Override
	public void removePrjGrp(final GroupId grpIdToRemove) {
		// Throws for every group id.
		throw new RuntimeException("WallDeco groups can't be removed!");
	}

	@Override
	protected List<Group> getGroupsOrdered() {
		// Group order is whatever the editor returns.
		return mModelEditor.getGroups();
	}

	public void resizeContentIfNeeded(float viewportWidth, float viewportHeight) {
		if (mProjectEditEngine != null) {
			// The final true is passed on unchanged to the edit engine.
			mProjectEditEngine.resizeContentIfNeeded(viewportWidth, viewportHeight, true);
		}
	}

	public void computeAreaPositions(float viewportWidth, float viewportHeight) {
		if (mProjectEditEngine != null) {
			mProjectEditEngine.computeAreaPositions(viewportWidth, viewportHeight);
			// The matrices are saved right after the positions are computed, so they match the
			// current viewport size.
			mProjectEditEngine.saveMatrices();
		}
	}

	/**
	 * Builds the artwork drawer again, after the product's size or holder changed.
	 */
	public void updateArtworkDrawer() {
		// The scale comes from the touch engine with false as argument; the new drawer replaces
		// the render engine's current one.
		mEngineRender.setArtworkDrawer(createArtworkDrawer(getEngineTouch().getFullViewportScale(false)));
	}

	@Override
	protected void onRedone() {
		super.onRedone();
		// After the base redo, the editor is pointed at the project's current model so later edits
		// apply to the restored state.
		mModelEditor.setModel(getProject().getModel().get());
	}

	@Override
	protected void onUndone() {
		super.onUndone();
		// Same as redo: without this the editor would keep editing the model from before the undo.
		mModelEditor.setModel(getProject().getModel().get());
	}

	@Override
	public boolean shouldShowStoryboardHints() {
		// Wall decorations never show storyboard hints.
		return false;
	}
}
