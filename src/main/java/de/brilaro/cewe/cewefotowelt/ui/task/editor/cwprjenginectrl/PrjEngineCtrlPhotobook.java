/*
 * Photobook editing controller: it plugs the book-specific edit, touch, render and preview engines
 * into the shared project-engine base and makes page-level changes to the book document through a
 * BookEditor. The touch engine's add-pages, remove-pages and shuffle-layout callbacks each run
 * inside a waiting dialog and lock the document. Each then changes the document through the
 * editor, rebuilds cached area and order data, records an undo snapshot and notifies the optional
 * listener. The edit engine and artwork drawer are built once and reused. Building the touch
 * engine first obtains the edit engine, which the button-state updates read. After undo or redo
 * the editor is re-pointed at the project's current model document.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl;

import android.content.Context;
import android.widget.Toast;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteSetting;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteValue;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.book.render.ArtworkDrawerPhotobook;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit.PEE_CewePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PRE_CewePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePhotobook;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.concurrent.FlatLock;

public class PrjEngineCtrlPhotobook extends AbsPrjEngineCtrl<ProjectDocumentBook> {

    /**
     * Shared by every runInWaitingDialog call, so all dialog-backed page operations pass through
     * this single lock.
     */
    private FlatLock uiLock = new FlatLock();
    /**
     * Built lazily by createProjectEditEngine and reused afterwards; updateLastPageButtons,
     * updateShuffleButtons and the shuffle callback dereference it.
     */
    private PEE_CewePhotobook mPrjEditEngine;
    /**
     * Replaced with a new instance each time createProjectTouchEngine runs; while it is null, the
     * subgroup switching falls back to the base class.
     */
    private PTE_CewePhotobook mPrjTouchEngine;
    /**
     * Built once by createArtworkDrawer; the same instance is handed to the edit engine and gets
     * group-id updates on every page change.
     */
    private ArtworkDrawerPhotobook mArtworkDrawerPhotobook;
	/**
	 * Book-specific editor for the same document; the base also receives it. Every structural
	 * change in this class goes through it.
	 */
	private final BookEditor mModelEditor;

	/**
	 * Optional; set through setListener. The add-pages and remove-pages callbacks check it for
	 * null before notifying.
	 */
	private ListenerPrjEngineCtrlPhotobook mListener;

	/**
	 * Notifies about page structure changes: the first two methods receive the group ids returned
	 * by BookEditor.addPages/removePages, the third the id passed to removePrjGrp.
	 */
	public interface ListenerPrjEngineCtrlPhotobook{

		void onPageAdded(List<GroupId> grpIdsAdded);
		void onPageRemoved(List<GroupId> grpIdsRemoved);
		void onSinglePageRemoved(GroupId gid);
	}



	public PrjEngineCtrlPhotobook(UIController controller, ImageController imageController, CWProject<ProjectDocumentBook> prj, BookEditor bookEditor) {
        super(controller, controller.getGraphicsForEngines(), prj, imageController, bookEditor);

		// Assigned before initEngines() so that engine setup started from there sees the editor
		// set.
		this.mModelEditor = bookEditor;

        initEngines();
    }

    /**
     * Shows a WaitingDialog while r runs. Inside the dialog task, r runs under uiLock only after
     * main.ran has completed an empty main-thread task.
     */
    private void runInWaitingDialog(Runnable r){
		WaitingDialog.forRunnable(getController().getContext(), false, null, () -> {
			uiLock.tryLocked(() -> {
				try {
					main.ran(() -> {
						// Wait for main thread to do something else again...
					});
				} catch (InterruptedException e) {
					// An interrupted wait drops the operation entirely: r is not run.
					return;
				}


				r.run();
			});
		});
    }

	/**
	 * Linear search of the ordered ids by reference identity. A null id, a null list or an id not
	 * in the list all yield 0, the same as the first group. Example: ordered [A, B, C] and grpId C
	 * gives 2; an id missing from the list gives 0.
	 */
	protected int getGrpIndex(GroupId grpId) {
		if(grpId == null) return 0;
		List<GroupId> lst = getGroupIdsOrdered();
		if(lst != null) {
			for(int i = 0; i < lst.size(); i++) {
				// Identity comparison, so grpId must be the same instance that getGroupIdsOrdered
				// holds.
				if (lst.get(i) == grpId){
					return i;
				}
			}
		}

		return 0;
	}

    /**
     * The drawer is built on the first call only, so fullViewpointScale from later calls is
     * ignored. Its group id is refreshed on every call once a current group exists.
     */
    @Override
    protected IArtworkDrawer createArtworkDrawer(float fullViewpointScale) {
        if(mArtworkDrawerPhotobook == null) {
            mArtworkDrawerPhotobook = new ArtworkDrawerPhotobook(mGraphics,  mController.getCEWE().getModule(CWMResources.class).getFactory(), mModelEditor, fullViewpointScale);
            mArtworkDrawerPhotobook.setOnBackgroundPreparationFinished(() ->{
               // postInvalidate may be called from any thread, so the view redraws once background
               // preparation finishes, whichever thread reports it.
               getView(getController().getContext()).postInvalidate();
            });
        }

		  //We have to set the Group ID in any case.
		  if(getCurrentPrjGrpId() != null) {
			  mArtworkDrawerPhotobook.setGroupId(getCurrentPrjGrpId());
		  }//Else a group id has not been initialized yet, so we'll update this value later on.

        return mArtworkDrawerPhotobook;
    }

    /**
     * Keeps the drawer on the newly selected group and recomputes the shuffle buttons, whose
     * enabled state depends on the current group.
     */
    @Override
    protected void dispatchOnChangedPrjGrpId(GroupId grpId) {
        super.dispatchOnChangedPrjGrpId(grpId);
        if(mArtworkDrawerPhotobook != null) {
            mArtworkDrawerPhotobook.setGroupId(grpId);
        }

        updateShuffleButtons();
    }

    /**
     * Returns the cached engine after the first call, ignoring new arguments. If the drawer does
     * not exist yet, it is created here with scale 0.4f, and that scale then stays. The engine's
     * callback refreshes the shuffle buttons.
     */
    @Override
    protected PEE_CewePhotobook createProjectEditEngine(de.brilaro.cewe.applib.core.ui.UIController ctrl, ImageController imageController, int rotationRadius, float scaleWithLocalFlipRadius, SnapController snapController) {
        if(mPrjEditEngine == null) {
            mPrjEditEngine = new PEE_CewePhotobook(ctrl, imageController, rotationRadius, scaleWithLocalFlipRadius, mAreaHelper, mModelEditor, snapController, mImagePreviewsCallbacks, (ArtworkDrawerPhotobook) createArtworkDrawer(0.4f), () -> {
                updateShuffleButtons();
            });
        }
        return mPrjEditEngine;
    }

    @Override
    protected PTE_Cewe createProjectTouchEngine(Context ctx, ImageController imageController, int rotationRadius, float scaleWithLocalFlipRadius, SnapController snapController) {

		// Must come before updateLastPageButtons, which dereferences mPrjEditEngine.
		PEE_CewePhotobook pee = createProjectEditEngine(mController, imageController, rotationRadius, scaleWithLocalFlipRadius, snapController);

		updateLastPageButtons();

        mPrjTouchEngine = new PTE_CewePhotobook(ctx, mGraphics, imageController, rotationRadius, scaleWithLocalFlipRadius, mAreaHelper, pee, snapController, mImagePreviewsCallbacks);

        // Add pages: only runs when the editor allows it. The undo snapshot is taken after the
        // area cache, group order and drawing areas are fixed up, so undo restores the repaired
        // state. If addPages is interrupted, the trace is printed and no snapshot or listener call
        // happens.
        mPrjTouchEngine.setListenerOnClickAddPages(()->{

			runInWaitingDialog(()->{ //Wr use a WDLoad Dialog here for the add operation.
                synchronized(mModelEditor.getDocument()) {

                    if(mModelEditor.canAddPages()) {
                        try {
                        	List<GroupId> addedGroups =  mModelEditor.addPages();
                            invalidateAreaCache();
                            clearGroupIdsOrdered();
                            AreaHelper.fixDrawingAreas(mModelEditor.getDocument());
                            dispatchUndoSnapshot(HistoryAction.ADD_PAGES);

							if(mListener != null){
								mListener.onPageAdded(addedGroups);
							}

							updateLastPageButtons();
                        } catch (InterruptedException e) {
							e.printStackTrace();
                        }
                    }
                }
            // Posted to the main thread after the document lock is released; it runs whether or
            // not pages were actually added.
            main.runLater(()->invalidate());

            });

        });

		// Remove pages: removes pages via the editor, rebuilds order and drawing areas, records
		// the snapshot, then jumps to the last remaining double page before invalidating the area
		// cache.
		mPrjTouchEngine.setListenerOnClickRemPages(()->{
			runInWaitingDialog(()->{ //We use a WDLoad Dialog here for the remove operation.
				synchronized(mModelEditor.getDocument()) {

					// When removal is not allowed, the callback returns without changes, listener
					// call or button refresh.
					if(!mModelEditor.canRemovePages()) {
						return; //TODO do something useful here
					}


					List<GroupId> removedGroups = mModelEditor.removePages();
					clearGroupIdsOrdered();
					AreaHelper.fixDrawingAreas(mModelEditor.getDocument());
					dispatchUndoSnapshot(HistoryAction.REMOVE_PAGES);

					// if the currently selected group is not available anymore, we take the last page available
					gotoPrjGrpId(mModelEditor.getLastDoublePage());
					invalidateAreaCache();

					if(mListener != null){
						mListener.onPageRemoved(removedGroups);
					}

					updateLastPageButtons();
				}
			});

		});

        // Shuffle layout: isLeftPage picks the left or right bleed plane. The remote setting
        // chooses between generating an aesthetic layout and a plain layout shuffle.
        mPrjTouchEngine.setListenerOnShufflePageLayout(isLeftPage -> {
            runInWaitingDialog(() -> {
                synchronized (mModelEditor.getDocument()) {

                    try {
                        // Selection is cleared before the layout is replaced.
                        clearSelection();
                        // The group is fetched once and used again after the layout change to
                        // refresh its drawing areas.
                        Group grp = mModelEditor.getDocument().getGroup(mCurrentPrjGrpId);

                        // Drawing-area centers are captured before the layout changes so they can
                        // be put back afterwards.
                        AreaHelper.DrawingAreasCenterInfos infos = mAreaHelper.gatherDrawingAreaCenterInfos(grp);


                        if(UtilFirebaseRemoteConfig.isSetting(ctx, RemoteSetting.PHOTOBOOK_AESTHETIC_LAYOUT_ENABLED, RemoteValue.TRUE)) {
                            mModelEditor.generateAestheticLayout(getCurrentPrjGrpId(), isLeftPage ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed, mAreaHelper.createMatrixOperations(mImagePreviewsCallbacks));
                        } else {
                            mModelEditor.shuffleLayout(getCurrentPrjGrpId(), isLeftPage ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed, mAreaHelper.createMatrixOperations(mImagePreviewsCallbacks));
                        }

                        try{
                            // A failed restore is only logged; the new layout and undo snapshot
                            // still go ahead.
                            mAreaHelper.restoreDrawingAreaCenters(infos);
                        } catch (Exception e) {
                            LoggerFactory.getLogger(getClass()).error("Error while restoring drawing area centers!", e);
                        }

                        mPrjEditEngine.updateDrawingAreas(grp);
                        // Fix-ups run from the current group outward: refined areas of this group,
                        // then drawing areas of the whole document, then the SET_CONTENT snapshot.
                        AreaHelper.fixRefinedAreas(getData(), getCurrentPrjGrpId());
                        clearGroupIdsOrdered();
                        AreaHelper.fixDrawingAreas(mModelEditor.getDocument());
                        dispatchUndoSnapshot(HistoryAction.SET_CONTENT);
                        invalidate();

                    } catch (InterruptedException e) {
                    } catch (PageProperties.MissingLayoutsException mle) {
                        //TODO display an appropriate message here?
                        main.runLater(() -> {Toast.makeText(getController().getContext(), "No fitting layout found", Toast.LENGTH_LONG).show();});
                    }
                    // Runs after success, an ignored interruption or the missing-layout toast
                    // alike, still inside the document lock.
                    updateShuffleButtons();
                }

            });
        });

        return mPrjTouchEngine;
    }

    /**
     * Copies one group's layout onto another. Each user area is paired with the first remaining
     * target of the same type; without a pair, a new area of that type is added. Rect, rotation
     * and border settings are then copied. Example: source [Image, Image, Text], target [Image,
     * Text, Text]: the first Image pairs and is removed from the candidates, the second Image gets
     * a new area, Text pairs with the first Text, and the second Text is passed to
     * relocateUnusedAreas.
     */
    private void recreateLayout(GroupId fromId, GroupId toId ){
        //We re-create the layout
        List<Area> areasFrom = getData().getGroup(fromId).getSubGroup(SubGroupId.USER()).getSortedAreas();
        List<Area> areasTo = getData().getGroup(toId).getSubGroup(SubGroupId.USER()).getSortedAreas();

        RectF rect = new RectF();
        //Now we wanna copy the aras from 1 to another
        for(Area from: areasFrom){

            //If the area is a placeholder, we can ignore it...
            if(from.hasAbstraction(AreaDrawing.class)){
                // Areas with an AreaDrawing abstraction are not copied.
                continue;
            }

            Area to = null;
            for(Area toArea: areasTo){
                if(from.getType() == toArea.getType()){
                    to = toArea;
                    break;
                }
            }
            boolean matched = to != null;

            //if "to" is null, we wanna add an area and we wanna copy everything
            if(to == null){
                to = getData().addArea(toId, SubGroupId.USER(), from.getType()); //todo what about the zIndex?
            }

            //set Rect + position
            from.get(rect);
            to.set(rect);
            to.setRotation(from.getRotation());

            //Now we gonna copy the border settings, if available.
            if(matched) areasTo.remove(to); //Remove the "to" areas we are currently processing, since we wanna fill in the other aras afterwardws.

            AreaBorder borderFrom = null, borderTo = null;
            if(from.hasAbstraction(AreaBorder.class)) borderFrom = from.getAbstraction(AreaBorder.class);
            if(to.hasAbstraction(AreaBorder.class)) borderTo = to.getAbstraction(AreaBorder.class);

            BorderSettings settings = null;
            // settings stays null when the source has no border, so a bordered target then
            // receives null.
            if(borderFrom != null) settings = borderFrom.getBorderSettings();

            if(borderTo != null){
                borderTo.setBorderSettings(settings);
            }

        }

        //TODO The same has to be applied to production aftergrounds...... Alpha, Content, Alpha source,...
        List<Area > areasFromBG = getData().getGroup(fromId).getSubGroup(SubGroupId.BACKGROUND()).getSortedAreas();
        List<Area> areasToBG = getData().getGroup(toId).getSubGroup(SubGroupId.BACKGROUND()).getSortedAreas();

        for (Area from: areasFromBG){
            if(from.hasAbstraction(AreaDrawing.class)){
                continue;
            }

            Area to = null;

            // Background areas pair only when both carry AreaProductionBackground and both ids
            // contain the same left or right marker.
            for(Area toArea: areasToBG){
                //Also check, if both are background areas
                if(from.hasAbstraction(AreaProductionBackground.class) && toArea.hasAbstraction(AreaProductionBackground.class)
                    && (
                        (from.getId().contains("page_production_background_left_") && toArea.getId().contains("page_production_background_left_")) //check, if both are left background areas
                        || (from.getId().contains("page_production_background_right_") && toArea.getId().contains("page_production_background_right_")) //OR both are right background areas

                    )
                ) {
                    to = toArea;
                    break;
                }
            }
            boolean matched = to != null;

            if(to == null){
                to = getData().addArea(toId, SubGroupId.BACKGROUND(), from.getType());
            }

            //set Rect + position
            from.get(rect);
            to.set(rect);
            to.setRotation(from.getRotation());

            if( from.hasAbstraction(AreaProductionBackground.class) && to.hasAbstraction(AreaProductionBackground.class)){
                AreaProductionBackground fromProd = from.getAbstraction(AreaProductionBackground.class);
                AreaProductionBackground toProd = to.getAbstraction(AreaProductionBackground.class);

                //Set the alignment, the background and the fading.
                toProd.setAlignment(fromProd.getAlignment());
                toProd.setBackground(fromProd.getBackground());
                toProd.setMulticolorFading(fromProd.getMulticolorFading());
                toProd.setMulticolorHue(fromProd.getMulticolorHue());

                // A null source rotation leaves the target's production rotation unchanged.
                if(fromProd.getRotation() != null){
                    toProd.setRotation(fromProd.getRotation());
                }
            }

            if(matched) areasFromBG.remove(to);

        }

        // Unpaired target areas are relocated inside the inset of the target group's single-page
        // cut plane.
        Plane plane = mModelEditor.getDocument().getPlane(toId, PlaneType.SinglePageCut);
        RectF inset = plane.getInset().asRectF();
        UtilEditor.relocateUnusedAreas(mModelEditor.getDocument(), getProjectOrientation(), areasTo, inset, mImagePreviewsCallbacks, mAreaHelper.createMatrixOperations(mImagePreviewsCallbacks), toId);

    }

	private void showPageRemovedToast(){
        Toast.makeText(mController.getContext(), mController.getResources().getString(R.string.delete_page), Toast.LENGTH_LONG).show();
    }

    /**
     * Under the document lock: move, drop the cached order since indexes changed, then record
     * SWAP_PAGES.
     */
    @Override
    public void movePrjGrp(GroupId grpIdFrom, GroupId grpIdTo) {
        synchronized(mModelEditor.getDocument()) {
            mModelEditor.movePage(grpIdFrom, grpIdTo);
            clearGroupIdsOrdered();
            dispatchUndoSnapshot(HistoryAction.SWAP_PAGES);
        }
    }

	@Override
	public void removePrjGrp(GroupId grpId) {
		synchronized(mModelEditor.getDocument()) {
			// Checked before removal because the ordered ids are cleared and rebuilt afterwards.
			boolean lastPage = getGroupIdsOrdered().get(getGroupIdsOrdered().size()-1) == grpId;

			GroupId selectedGrp = getCurrentPrjGrpId();

			try {
				mModelEditor.removePage(grpId);
				clearGroupIdsOrdered();

				showPageRemovedToast();
				dispatchUndoSnapshot(HistoryAction.REMOVE_SINGLE_PAGE);

				// Both indexes are looked up after removal; getGrpIndex returns 0 for an id not in
				// the list. When the current page's index matches and the removed page was not
				// last, only a redraw happens; when it matches and it was last, the view steps
				// back one group.
				if(!lastPage && getGrpIndex(getCurrentPrjGrpId()) == getGrpIndex(grpId)){
					invalidate();
				} else if(getGrpIndex(getCurrentPrjGrpId()) == getGrpIndex(grpId)){
					gotoPrevPrjGrpId();
				}

				// Runs after every successful removal, whichever branch above was taken.
				resetViewMatrix(false);

				mListener.onSinglePageRemoved(grpId);

			} catch (InterruptedException e) {
				// An interrupted removal prints the trace; no toast, snapshot, view reset or
				// listener call follows.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onUndone(){
		super.onUndone();
	    updateLastPageButtons();

		// Re-points the editor so its later calls act on the document the project holds now.
		mModelEditor.setDocument(getProject().getModel().get());

	}

	@Override
	protected void onRedone(){
		super.onRedone();
		updateLastPageButtons();

		mModelEditor.setDocument(getProject().getModel().get());
	}

	  /**
	   * Pushes last-page id and add/remove availability into the edit engine; needs mPrjEditEngine
	   * already built.
	   */
	  private void updateLastPageButtons(){
	    	mPrjEditEngine.setLastPageGrpId(mModelEditor.getLastDoublePage());
	    	mPrjEditEngine.setBtnRemEnabled(mModelEditor.canRemovePages());
	    	mPrjEditEngine.setBtnAddEnabled(mModelEditor.canAddPages());

	    	updateShuffleButtons();

		}

    /**
     * Computes both shuffle buttons on a forked thread, reading the remote flag once for both.
     * Each side is guarded separately, so a failure on one side still updates the other. Other
     * exceptions disable that side; an interruption leaves it unchanged.
     */
    private void updateShuffleButtons(){
        LoggerFactory.getLogger(getClass()).info("Updating Shuffle-Button");
        Forked.forkRun(() -> {
            boolean aestheticLayoutsEnabled = UtilFirebaseRemoteConfig.isSetting(getController().getContext(), RemoteSetting.PHOTOBOOK_AESTHETIC_LAYOUT_ENABLED, RemoteValue.TRUE);
            try{
                // The boolean first argument selects the side, true for left. The left button is
                // disabled on DoublePage0.
                mPrjEditEngine.setBtnShufflePageLayoutEnabled(true, getCurrentPrjGrpId() != GroupId.DoublePage0 &&
                    mModelEditor.isMoreThanOneLayoutAvailable(getCurrentPrjGrpId(), PlaneType.LeftPageCut, aestheticLayoutsEnabled)); //Can never be first group with only 1 alternative layouts, because there is no layout at all!
            } catch (InterruptedException ie){
                // we do nothing here! The parent's thread is dead!
            } catch (Exception e){
                mPrjEditEngine.setBtnShufflePageLayoutEnabled(true, false);
                LoggerFactory.getLogger(getClass()).error("Could not update shuffle button!", e);
            }

            try{
                // The right button is disabled on the editor's last double page.
                mPrjEditEngine.setBtnShufflePageLayoutEnabled(false, getCurrentPrjGrpId() != mModelEditor.getLastDoublePage() &&
                    mModelEditor.isMoreThanOneLayoutAvailable(getCurrentPrjGrpId(), PlaneType.RightPageCut, aestheticLayoutsEnabled));
            } catch (InterruptedException ie){
                // we do nothing here! The parent's thread is dead!
            } catch (Exception e){
                mPrjEditEngine.setBtnShufflePageLayoutEnabled(false, false);
                LoggerFactory.getLogger(getClass()).error("Could not update shuffle button!", e);
            }

        });

    }

	@Override
	protected List<Group> getGroupsOrdered() {
		// The true argument is passed straight to BookEditor.getGroups.
		return mModelEditor.getGroups(true);
	}

	public void setListener(ListenerPrjEngineCtrlPhotobook l){
		this.mListener = l;
	}

	@Override
	protected IProductPreviewEngine createProductPreviewEngine(de.brilaro.cewe.applib.core.ui.UIController mController, PRE_Cewe projectRenderEngine, CWProject<ProjectDocumentBook> currentlyActiveProject) {
		// A new preview engine per call, sharing this controller's book editor.
		return new PPE_CewePhotobook<>(mController, projectRenderEngine, currentlyActiveProject, mModelEditor);
	}

	@Override
	public PRE_Cewe createProjectRenderEngine(de.brilaro.cewe.applib.core.ui.UIController mController, ImageController ic){
		// A new render engine per call, using the shared area helper and image previews.
		return new PRE_CewePhotobook(mController, ic, mAreaHelper, mImagePreviews);
	}

	public void resizeContentIfNeeded(float aspectRatioNew, float aspectRatioNewRel, Group currentGrp){
		// Does nothing until the edit engine exists; always passes true for the third engine
		// argument.
		if(mPrjEditEngine != null){
			mPrjEditEngine.resizeContentIfNeeded(aspectRatioNew, aspectRatioNewRel, true, currentGrp);
		}
	}

	public void computeAreaPositions(float aspectRatioNew, float aspectRatioNewRel, Group currentGrp){
		if(mPrjEditEngine != null){
			mPrjEditEngine.computeAreaPositions(aspectRatioNew, aspectRatioNewRel, currentGrp);
			// Matrices are saved right after positions are computed so the group keeps the new
			// placement.
			mPrjEditEngine.saveMatrices(currentGrp);
		}
	}

	@Override
	public boolean trySwitchToNextSubgroup(boolean isOnlyPageInGroup, boolean isPageBesideReachable){
		if(mPrjTouchEngine == null){
			return super.trySwitchToNextSubgroup(isOnlyPageInGroup, isPageBesideReachable);
		} else{
			if(isPageBesideReachable){
				return mPrjTouchEngine.focusOnAreaRightOfBook(isOnlyPageInGroup);
			}else{
				return mPrjTouchEngine.switchToRightPage(isOnlyPageInGroup);
			}
		}
	}


	@Override
	public boolean trySwitchToPrevSubgroup(boolean isOnlyPageInGroup, boolean isPageBesideReachable){
		if(mPrjTouchEngine == null){
			return super.trySwitchToPrevSubgroup(isOnlyPageInGroup, isPageBesideReachable);
		} else{
			if(isPageBesideReachable){
				return mPrjTouchEngine.focusOnAreaLeftOfBook(isOnlyPageInGroup);
			}else{
				return mPrjTouchEngine.switchToLeftPage(isOnlyPageInGroup);
			}
		}
	}

	@Override
	public boolean isEmptyDoublePageAppendedAfterPageDelete() {
		return true;
	}

	@Override
	public boolean shouldShowStoryboardHints() {
		return true;
	}



}
