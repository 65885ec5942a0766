/*
 * Plugs the calendar's edit, touch, preview and artwork engines into AbsPrjEngineCtrl's factory
 * methods, with one CalendarEditor shared by the edit engine and the group order. The edit engine
 * is created on the first request and reused; the touch engine is new on each call. The preview is
 * a PPE_Calendar built from the context and the project cast to CWProjectCalendar, and the artwork
 * is the plain ArtworkDrawer. Undo and redo reset the editor to the project's current model.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.cwprjenginectrl;

import android.content.Context;

import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.edit.PEE_CeweCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render.PPE_Calendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.touch.PTE_CeweCalendar;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.calendar.CalendarEditor;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

/**
 * Engine controller of the calendar editor: the cover and the months in page order; the pages of a
 * calendar are fixed, so moving or removing one always throws. The editor hands over its calendar
 * update (start month and year); no engine of the tree changes the settings, so it is only kept.
 */
public class PrjEngineCtrlCalendar extends AbsPrjEngineCtrl<ProjectDocumentCalendar> {

	/**
	 * Used by the edit engine, by getGroupsOrdered and by the undo and redo hooks.
	 */
	private final CalendarEditor mModelEditor;
	private final UIS_EditorCalendar.UpdateCalendarInterface mUpdateCalendar;
	/**
	 * Cached edit engine; null until the first createProjectEditEngine call.
	 */
	private PEE_CeweCalendar mProjectEditEngine;

	public PrjEngineCtrlCalendar(UIController controller, ImageController imageController, CWProject<ProjectDocumentCalendar> project,
			CalendarEditor editor, UIS_EditorCalendar.UpdateCalendarInterface updateCalendar) {
		super(controller, controller.getGraphicsForEngines(), project, imageController, editor);
		mModelEditor = editor;
		mUpdateCalendar = updateCalendar;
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
			mProjectEditEngine = new PEE_CeweCalendar(controller, imageController, outsideToolOffset, toolRadius, mAreaHelper, mModelEditor,
					snapController, mImagePreviewsCallbacks);
		}
		return mProjectEditEngine;
	}

	@Override
	protected PTE_Cewe createProjectTouchEngine(Context context, ImageController imageController, int outsideToolOffset, float toolRadius,
			SnapController snapController) {
		// Unlike the advent calendar's touch engine, this one also gets the engine graphics.
		return new PTE_CeweCalendar(context, mGraphics, outsideToolOffset, toolRadius, mAreaHelper, snapController, mImagePreviewsCallbacks);
	}

	@Override
	protected IProductPreviewEngine createProductPreviewEngine(UIController controller, PRE_Cewe projectRenderEngine,
			CWProject<ProjectDocumentCalendar> project) {
		// The cast requires the project given to the constructor to be a CWProjectCalendar; any
		// other CWProject throws ClassCastException here.
		return new PPE_Calendar(controller.getContext(), (CWProjectCalendar) project);
	}

	@Override
	protected IArtworkDrawer createArtworkDrawer(float fullViewportScale) {
		CWMResources mod = mController.getCEWE().getModule(CWMResources.class);
		// A plain drawer with no calendar state, unlike the advent calendar's drawer, which gets
		// the editor.
		return new ArtworkDrawer(mGraphics, mod.getFactory(), fullViewportScale);
	}

	@Override
	protected List<Group> getGroupsOrdered() {
		// The returned list is used as is for the page order.
		return mModelEditor.getGroups(true);
	}

	@Override
	public void movePrjGrp(GroupId grpIdFrom, GroupId grpIdTo) {
		// Every call throws, so nothing may offer moving pages for this product.
		throw new RuntimeException("Calendar pages can't be moved!");
	}

	@Override
	public void removePrjGrp(GroupId grpIdToRemove) {
		// Every call throws, so nothing may offer removing pages for this product.
		throw new RuntimeException("Calendar pages can't be removed!");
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
