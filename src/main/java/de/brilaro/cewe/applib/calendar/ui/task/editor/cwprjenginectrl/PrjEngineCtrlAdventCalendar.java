/*
 * Plugs the advent calendar's own edit, touch, preview and artwork engines into AbsPrjEngineCtrl's
 * factory methods. The edit, preview and artwork engines are built around the same
 * AdventCalendarEditor. The edit engine is created on the first request and returned again on
 * later calls. Group order comes straight from the editor, and after an undo or redo the editor is
 * set to the project's current model.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.cwprjenginectrl;

import android.content.Context;

import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.edit.PEE_CeweAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render.ArtworkDrawerAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render.PPE_CeweAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.touch.PTE_CeweAdventCalendar;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

/**
 * Engine controller of the advent calendar editor: its groups are fixed, so moving or removing one
 * always throws; the artwork is the calendar's stencil drawer.
 */
public class PrjEngineCtrlAdventCalendar extends AbsPrjEngineCtrl<ProjectDocumentAdventCalendar> {

	/**
	 * Shared by the edit, preview and artwork engines and by getGroupsOrdered, and handed to the
	 * base class as well.
	 */
	private final AdventCalendarEditor mModelEditor;
	/**
	 * Cached edit engine; null until the first createProjectEditEngine call.
	 */
	private PEE_CeweAdventCalendar mProjectEditEngine;

	public PrjEngineCtrlAdventCalendar(UIController controller, ImageController imageController,
			CWProject<ProjectDocumentAdventCalendar> project, AdventCalendarEditor editor) {
		super(controller, controller.getGraphicsForEngines(), project, imageController, editor);
		mModelEditor = editor;
		// Runs after mModelEditor is assigned, because the engine factories use it.
		initEngines();
	}

	/**
	 * Synchronized together with the null check, so concurrent callers receive one and the same
	 * engine instead of two.
	 */
	@Override
	protected synchronized PEE_Cewe createProjectEditEngine(UIController controller, ImageController imageController, int outsideToolOffset,
			float toolRadius, SnapController snapController) {
		if (mProjectEditEngine == null) {
			mProjectEditEngine = new PEE_CeweAdventCalendar(controller, imageController, outsideToolOffset, toolRadius, mAreaHelper,
					mModelEditor, snapController, mImagePreviewsCallbacks);
		}
		return mProjectEditEngine;
	}

	@Override
	protected PTE_Cewe createProjectTouchEngine(Context context, ImageController imageController, int outsideToolOffset, float toolRadius,
			SnapController snapController) {
		// A new touch engine on every call; unlike the edit engine it is not cached and does not
		// get the editor.
		return new PTE_CeweAdventCalendar(context, outsideToolOffset, toolRadius, mAreaHelper, snapController, mImagePreviewsCallbacks);
	}

	@Override
	protected IProductPreviewEngine createProductPreviewEngine(UIController controller, PRE_Cewe projectRenderEngine,
			CWProject<ProjectDocumentAdventCalendar> project) {
		// The preview engine also gets the editor, so it renders from the same model the editor
		// works on.
		return new PPE_CeweAdventCalendar<>(controller, projectRenderEngine, project, mModelEditor);
	}

	@Override
	protected IArtworkDrawer createArtworkDrawer(float fullViewportScale) {
		// The resources module supplies the factory passed to the drawer along with the graphics
		// and scale.
		CWMResources mod = mController.getCEWE().getModule(CWMResources.class);
		return new ArtworkDrawerAdventCalendar(mGraphics, mod.getFactory(), fullViewportScale, mModelEditor);
	}

	@Override
	protected List<Group> getGroupsOrdered() {
		// The editor's list is returned as is; its order is the order the groups are shown.
		return mModelEditor.getGroups();
	}

	@Override
	public void movePrjGrp(GroupId grpIdFrom, GroupId grpIdTo) {
		// Every call throws, so nothing may offer moving groups for this product.
		throw new RuntimeException("Advent calendar groups can't be moved!");
	}

	@Override
	public void removePrjGrp(GroupId grpIdToRemove) {
		// Every call throws, so nothing may offer removing groups for this product.
		throw new RuntimeException("Advent calendar groups can't be removed!");
	}

	@Override
	protected void onRedone() {
		// The base class handles the redo first; the editor is set to the model afterwards.
		super.onRedone();
		// Rebinds the editor to the project's current model after a redo.
		mModelEditor.setModel(getProject().getModel().get());
	}

	@Override
	protected void onUndone() {
		super.onUndone();
		// Same as after a redo, so the editor works on whatever model the undo left in the
		// project.
		mModelEditor.setModel(getProject().getModel().get());
	}

	@Override
	public boolean shouldShowStoryboardHints() {
		// Storyboard hints are switched off for this editor.
		return false;
	}
}
