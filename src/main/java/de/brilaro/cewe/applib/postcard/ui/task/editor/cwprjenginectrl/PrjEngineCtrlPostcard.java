/*
 * Wires the postcard variants of the edit, touch and preview engines into the shared
 * project-engine controller, all around one PostcardEditor that also supplies the ordered groups.
 * The constructor hands the editor to the superclass, keeps it, then runs initEngines. setAddress
 * writes the address and its status into the model, then records an undo snapshot and redraws.
 * After undo and redo the editor is rebound to the project's current model. Moving or removing a
 * group always throws a RuntimeException.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.cwprjenginectrl;

import android.content.Context;

import java.util.List;
import java.util.Locale;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.edit.PEE_CewePostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.render.PPE_CewePostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.touch.PTE_CewePostcard;
import de.brilaro.cewe.postcard.PostcardEditor;
import de.brilaro.cewe.postcard.ProjectDocumentPostcard;
import de.brilaro.cewe.postcard.PropertiesAddress;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.xtci.enums.AddressEnums;

/**
 * Engine controller of the postcard editor: the image side and the address side, which can be
 * neither moved nor removed; the recipient's address is written into the address area, with its
 * check status kept for the order.
 */
public class PrjEngineCtrlPostcard extends AbsPrjEngineCtrl<ProjectDocumentPostcard> {

	/**
	 * Shared editor: it builds the edit engine, supplies the groups, receives the address and is
	 * rebound to the model after undo and redo.
	 */
	private final PostcardEditor mPostcardEditor;
	/**
	 * Edit engine built on the first factory call and returned by every later one.
	 */
	private PEE_CewePostcard mProjectEditEngine;

	public PrjEngineCtrlPostcard(UIController controller, CWProject<ProjectDocumentPostcard> project, PostcardEditor postcardEditor,
			ImageController imageController) {
		super(controller, controller.getGraphicsForEngines(), project, imageController, postcardEditor);
		mPostcardEditor = postcardEditor;
		// Runs after mPostcardEditor is assigned, because the engine factories use it.
		initEngines();
	}

	/**
	 * Sets the address chosen in the address dialog: its country is the one the dialog was set to,
	 * and the status (trusted or verified) goes with the address area to the order.
	 */
	public void setAddress(ProjectDocument projectDocument, Address address, Locale locale, AddressEnums.Status status) {
		// The country is written only when there is an address and the locale has a country; for
		// example, a locale with country "AT" sets "AT", while a language-only locale such as
		// Locale.ENGLISH has an empty country and leaves the address's own ISO country as it is.
		if (address != null && locale != null && !locale.getCountry().isEmpty()) {
			address.setIsoCountry(locale.getCountry().toUpperCase());
		}
		// A null address is passed on to the editor unchanged, since the null check above guards
		// only the country step.
		mPostcardEditor.setAddress(address);
		// The status is stored in the properties of the address area; a null status stores a null
		// id.
		projectDocument.getProperties(PropertiesAddress.class, UID.ARTWORK_ADDRESS).setStatus(status != null ? status.getId() : null);
		// The snapshot is taken only after both the address and its status have been written.
		dispatchUndoSnapshot(HistoryAction.ADDRESS_CHANGED);
		invalidate();
	}

	@Override
	protected synchronized PEE_Cewe createProjectEditEngine(UIController controller, ImageController imageController, int outsideToolOffset,
			float toolRadius, SnapController snapController) {
		// Synchronized lazy creation, so two first calls can't build two engines; later calls
		// return the cached engine and ignore their new arguments.
		if (mProjectEditEngine == null) {
			mProjectEditEngine = new PEE_CewePostcard(controller, imageController, outsideToolOffset, toolRadius, mAreaHelper, mPostcardEditor,
					snapController, mImagePreviewsCallbacks);
		}
		return mProjectEditEngine;
	}

	@Override
	protected PTE_Cewe createProjectTouchEngine(Context context, ImageController imageController, int outsideToolOffset, float toolRadius,
			SnapController snapController) {
		// Unlike the edit engine, a new touch engine is built on each call, and it gets no
		// PostcardEditor.
		return new PTE_CewePostcard(context, mGraphics, outsideToolOffset, toolRadius, mAreaHelper, snapController, mImagePreviewsCallbacks);
	}

	@Override
	protected IProductPreviewEngine createProductPreviewEngine(UIController controller, PRE_Cewe projectRenderEngine,
			CWProject<ProjectDocumentPostcard> project) {
		// The project argument is not used; the preview engine works only through the given render
		// engine.
		return new PPE_CewePostcard<ProjectDocumentPostcard>(controller, projectRenderEngine);
	}

	@Override
	protected IArtworkDrawer createArtworkDrawer(float fullViewportScale) {
		// The drawer gets its resource factory from the resources module of the app's CEWE object.
		CWMResources mod = mController.getCEWE().getModule(CWMResources.class);
		return new ArtworkDrawer(mGraphics, mod.getFactory(), fullViewportScale);
	}

	@Override
	protected List<Group> getGroupsOrdered() {
		// The group order is whatever the editor returns; the base controller takes it as its
		// ordered list.
		return mPostcardEditor.getGroups();
	}

	@Override
	public void movePrjGrp(GroupId grpIdFrom, GroupId grpIdTo) {
		// Always throws, whatever the groups are.
		throw new RuntimeException("Postcard sides can't be moved!");
	}

	@Override
	public void removePrjGrp(GroupId grpIdToRemove) {
		// Always throws, whatever the group is.
		throw new RuntimeException("Postcard sides can't be removed!");
	}

	@Override
	protected void onRedone() {
		super.onRedone();
		// Rebinds the editor to the project's current model after a redo.
		mPostcardEditor.setModel(getProject().getModel().get());
	}

	@Override
	protected void onUndone() {
		super.onUndone();
		// Same rebinding as after a redo, so the editor works on the model the undo restored.
		mPostcardEditor.setModel(getProject().getModel().get());
	}

	@Override
	public boolean shouldShowStoryboardHints() {
		// Storyboard hints are always off for postcards.
		return false;
	}
}
