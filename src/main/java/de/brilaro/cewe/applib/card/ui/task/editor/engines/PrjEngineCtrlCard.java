/*
 * Controls a card project. It builds the edit engine and the touch engine once each, builds
 * preview engines on request, and forwards card events to the listener given to setCardCallbacks.
 * The touch engine is created through createProjectEditEngine, so it reuses the cached edit engine
 * and shares its ExtraButtons. Group order, orientation and swap rules come from CardEditor.
 * Orientation is applied again whenever the current group changes or the product is rotated.
 * Moving or removing groups by hand is rejected.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.engines;

import android.content.Context;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class PrjEngineCtrlCard extends AbsPrjEngineCtrl<ProjectDocumentCard> {
	private PEE_CeweCard.CardSpecificCallbacks mCardCallbacks;
	private PPE_CeweCard                       mPrjPreviewEngine;
	CardEditor                         mCardEditor;
	private PEE_CeweCard mPrjEditEngine;
	private PTE_CeweCard mPrjTouchEngine;


	public PrjEngineCtrlCard(UIController controller, ImageController imgCtrl,
			CWProject<ProjectDocumentCard> data, CardEditor cardEditor) {
		super(controller, controller.getGraphicsForEngines(), data, imgCtrl, cardEditor);
		// Assigned before initEngines, so any factory method reached from there sees a non-null
		// card editor.
		mCardEditor = cardEditor;
		initEngines();

	}

	@Override
	public void dispatchProject() {
		super.dispatchProject();
		// Null until createProductPreviewEngine has run.
		if(mPrjPreviewEngine != null) {
			mPrjPreviewEngine.setProject(getProject());
		}
		if(mCardCallbacks != null) {
			mCardCallbacks.onModelChanged();
			// Keeps the design picker in step with the design of the current group.
			mCardCallbacks.selectDesignInPicker(mCardEditor.getDesign(getCurrentPrjGrpId()));
		}

	}

	/**
	 * The forwarding adapter reads this field at the time of each call. A listener set or replaced
	 * after the engines exist is therefore still used.
	 */
	public void setCardCallbacks(PEE_CeweCard.CardSpecificCallbacks callbacks) {
		mCardCallbacks = callbacks;
	}

	@Override
	protected synchronized PEE_CeweCard createProjectEditEngine(
			UIController mController, ImageController imgCtrl,
			int outsideSize, float piToCmRatio, SnapController snapHelper) {
		// The check and the creation are both synchronized, so concurrent callers get one shared
		// instance. Later calls ignore their arguments.
		if(mPrjEditEngine != null) {
			return mPrjEditEngine;
		}
		mPrjEditEngine = new PEE_CeweCard(mController, imgCtrl,
				outsideSize, piToCmRatio,
				mAreaHelper, mCardEditor,
				snapHelper, mImagePreviewsCallbacks);
		// Each event is passed on to mCardCallbacks when it is set and dropped when it is null.
		mPrjEditEngine.setCardCallbacks(new PEE_CeweCard.CardSpecificCallbacks() {
			@Override
			public void onModelChanged() {
				if(mCardCallbacks != null) {
					mCardCallbacks.onModelChanged();
				}
			}

			@Override
			public void makeUndoSnapshot(HistoryAction action) {
				if(mCardCallbacks != null) {
					mCardCallbacks.makeUndoSnapshot(action);
				}
			}

			@Override
			public void onDesignSet(Id assetId) {
				if(mCardCallbacks != null) {
					mCardCallbacks.onDesignSet(assetId);
				}
			}

			@Override
			public void selectDesignInPicker(Design design) {
				if(mCardCallbacks != null) {
					mCardCallbacks.selectDesignInPicker(design);
				}
			}

			@Override
			public void invalidateRenderEngine() {
				if(mCardCallbacks != null) {
					mCardCallbacks.invalidateRenderEngine();
				}
			}
		});
		return mPrjEditEngine;
	}


	@Override
	protected IProductPreviewEngine createProductPreviewEngine(
			UIController mController,
			PRE_Cewe projectRenderEngine, CWProject<ProjectDocumentCard> prj) {
		// Not cached: each call builds a new preview engine and replaces the one that
		// dispatchProject updates.
		mPrjPreviewEngine = new PPE_CeweCard(mController, projectRenderEngine,
				prj, mCardEditor);
		return mPrjPreviewEngine;
	}

	@Override
	protected synchronized PTE_CeweCard createProjectTouchEngine(Context ctx, ImageController imgCtrl,
			int outsideSize, float piToCmRatio, SnapController snapHelper) {
		if(mPrjTouchEngine != null) {
			return mPrjTouchEngine;
		}
		// Both factory methods lock this controller, and the lock is reentrant, so calling the
		// edit factory here is fine. It returns the cached edit engine if one exists.
		PEE_CeweCard editEngine = createProjectEditEngine(getController(), imgCtrl, outsideSize, piToCmRatio,  snapHelper);
		mPrjTouchEngine = new PTE_CeweCard(ctx, mGraphics, outsideSize, piToCmRatio, mAreaHelper,
				snapHelper, mImagePreviewsCallbacks, editEngine.getExtraButtons());
		return mPrjTouchEngine;
	}

	@Override
	protected List<Group> getGroupsOrdered() {
		// Holds the card editor lock, then the data lock, so the card count and the groups stay
		// consistent for the whole loop.
		List<Group> result = new ArrayList<>();
		synchronized(mCardEditor) {
			synchronized(getData()) {
				for(int i = 0; i < mCardEditor.getNumCards(); i++) {
					// For each card index the four flag pairs are tried in a fixed order:
					// (true,true), (false,true), (false,false), (true,false). Missing groups are
					// skipped. For example, two cards that each have all four groups give eight
					// entries, card 0's four first.
					GroupId grpId = GroupId.getCardGroup(i, true, true);
					if(getData().hasGroup(grpId)) {
						result.add(getData().getGroup(grpId));
					}
					grpId = GroupId.getCardGroup(i, false, true);
					if(getData().hasGroup(grpId)) {
						result.add(getData().getGroup(grpId));
					}
					grpId = GroupId.getCardGroup(i, false, false);
					if(getData().hasGroup(grpId)) {
						result.add(getData().getGroup(grpId));
					}
					grpId = GroupId.getCardGroup(i, true, false);
					if(getData().hasGroup(grpId)) {
						result.add(getData().getGroup(grpId));
					}
				}
			}
		}
		return result;
	}
	@Override
	protected IArtworkDrawer createArtworkDrawer(float mFullViewportScale) {
		// The drawer captures the current group id when it is created.
		return new ArtworkDrawerCard(getController().getGraphicsForEngines(), getController().getCEWE().getModule(CWMResources.class).getFactory(),
				mFullViewportScale, getData(), getCurrentPrjGrpId());
	}

	@Override
	public void movePrjGrp(GroupId grpIdFrom, GroupId grpIdTo) {
		// The group layout follows the card editor, so this always throws.
		throw new IllegalStateException(
				"This may not be done manually");
	}

	@Override
	public void removePrjGrp(GroupId grpIdToRemove) {
		throw new IllegalStateException(
				"This may not be done manually");
	}

	@Override
	protected void dispatchOnChangedPrjGrpId(GroupId newPrjGrpId) {
		super.dispatchOnChangedPrjGrpId(newPrjGrpId);

		// Runs after the superclass handling, so the orientation follows the newly current group.
		setProjectGroupOrientation(newPrjGrpId);
	}

	public void setProjectGroupOrientation(GroupId grpId) {
		// Converts the card editor's rotation for this group into an orientation value.
		final UtilWDYPPM.Orientation eOrientation = UtilWDYPPM.Orientation.getOrientation(mCardEditor.getGroupRotation(grpId));
		setProjectOrientation(eOrientation);
	}

	@Override
	protected boolean isSwapWithoutTargetAllowed() {
		// A swap without a target is allowed only on a real group that has no design yet.
		return mCardEditor.isRealGroup(getCurrentPrjGrpId())
				&& !mCardEditor.groupHasDesign(getCurrentPrjGrpId());
	}

	public void rotateProduct() {
		// Steps run in this order: flip the document's orientation flag, apply the orientation for
		// the current group, then record the undo step.
		mCardEditor.getDocument().setNonDefaultOrientation(!mCardEditor.getDocument().isNonDefaultOrientation());
		setProjectGroupOrientation(getCurrentPrjGrpId());
		dispatchUndoSnapshot(HistoryAction.ROTATE_PROJECT_ORIENTATION);
	}
	public void refreshCardEditor() {
		mCardEditor.setModel(mCardEditor.getDocument());
	}

	/**
	 * Storyboard hints are always off for cards.
	 */
	@Override public boolean shouldShowStoryboardHints() {
		return false;
	}
}
