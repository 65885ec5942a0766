/*
 * Coordinates the print-creative editor's engines around one shared PrintCreativeEditor. It builds
 * the edit, touch and preview engines and the artwork drawer, then routes page move, add, copy and
 * remove actions and width-resize gestures to the model. Model changes run while holding locks on
 * the editor and then its document. After a change, the cached ordered group list is cleared and
 * an undo snapshot is dispatched. Resize help lines come from the editor's fraction list scaled by
 * page height. The size-mode button label is looked up in mFracsMap by the page's rounded
 * width/height ratio.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit.PEE_CewePrintCreative;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePrintCreative;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePrintCreative;
import de.brilaro.cewe.printcreative.PrintCreativeEditor;
import de.brilaro.cewe.printcreative.ProjectDocumentCreativePrint;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.core.math.Fraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mModelEditor is assigned before initEngines() runs, so the engine factories below can pass it
 * on.
 */
public class PrjEngineCtrlPrintCreative extends AbsPrjEngineCtrl<ProjectDocumentCreativePrint> {

   /**
    * X positions of the solid vertical help lines: the first and last fraction, each times the
    * page height. mVerHelpLinesMinMaxText holds their "n:d" labels at the same indices.
    */
   private ArrayList<Float> mVerHelpLinesMinMax = new ArrayList<>();
   private ArrayList<String> mVerHelpLinesMinMaxText = new ArrayList<>();

   /**
    * Positions and labels of the dashed vertical help lines for every fraction between the first
    * and the last. The positions are also given to the touch engine as snap lines.
    */
   private ArrayList<Float> mVerHelpLinesAspectRatio = new ArrayList<>();
   private ArrayList<String> mVerHelpLinesAspectRatioText = new ArrayList<>();

   /**
    * Maps a fraction value rounded to two decimals to its "n:d" label. updateHelpLines only ever
    * puts entries, so keys added for earlier groups stay.
    */
   private HashMap<Float, String> mFracsMap = new HashMap<>();

   private PEE_CewePrintCreative mPrjEditEngine;
   private PTE_CewePrintCreative mPrjTouchEngine;
   private ListenerPrjEngineCtrlPrintCreative mListener;
   private PrintCreativeEditor mModelEditor;
   /**
    * Every call made from this class passes mModelEditor.getRight and getBottom of the relevant
    * group.
    */
   public interface ListenerPrjEngineCtrlPrintCreative {
      void onSizeModeEnabled(float deviceRefX, float deviceRefY);
      void onSizeStart(float deviceRefX, float deviceRefY);
      void onSizeSet(float deviceRefX, float deviceRefY);
      void onSizeEnd(float deviceRefX, float deviceRefY);
      void onSizeModeDisabled(float deviceRefX, float deviceRefY);
      void onPageRemoved(GroupId removedId);
      void onPageAdded(GroupId addedId);
   }

   @Override
   public boolean shouldShowStoryboardHints() {
      return true;
   }

   public PrjEngineCtrlPrintCreative(UIController uiController,
                                     ImageController thumbnailController, CWProject pProject,
                                     PrintCreativeEditor modelEditor) {
      super(uiController, uiController.getGraphicsForEngines(), pProject, thumbnailController,
            modelEditor);
      mModelEditor = modelEditor;
      initEngines();
   }

   /**
    * Compares group ids by identity (==). It returns 0 for a null id, a null list or no match,
    * which cannot be told apart from a match at index 0.
    */
   protected int getGrpIndex(GroupId pGroupId) {
      if (pGroupId == null) {
         return 0;
      }

      List<GroupId> groupIds = getGroupIdsOrdered();
      if (groupIds != null) {
         for (int i = 0; i < groupIds.size(); i++) {
            if (groupIds.get(i) == pGroupId) {
               return i;
            }
         }
      }
      return 0;
   }

   @Override
   protected PEE_CewePrintCreative createProjectEditEngine(
         final UIController uiController,
         final ImageController thumbnailController, final int pEdgeThresholdPx,
         float pSnapGuidesDistPx, SnapController pSnapController) {
      // Created lazily and cached: createProjectTouchEngine also calls this method, so both
      // engines share one edit engine. The arguments of any later call are ignored.
      if (mPrjEditEngine == null) {
         mPrjEditEngine = new PEE_CewePrintCreative(
               uiController, thumbnailController, pEdgeThresholdPx, pSnapGuidesDistPx,
               mAreaHelper,
               mModelEditor,
               pSnapController,
               mImagePreviewsCallbacks);
      }
      return mPrjEditEngine;
   }

   @Override
   protected IArtworkDrawer createArtworkDrawer(float pCorrectionFactor) {

      // The drawer gets its factory from the controller's resources module and scales by the given
      // correction factor.
      return new ArtworkDrawer(mGraphics,
            mController.getCEWE().getModule(CWMResources.class).getFactory(),
            pCorrectionFactor);
   }

   @Override
   public void movePrjGrp(GroupId pGroupIdFrom, GroupId pGroupIdTo) {
      // Locks the editor, then the document, in the same order as removeGrp and the page add and
      // copy listeners. Clearing the ordered ids makes the next lookup reflect the new order
      // before the snapshot is taken.
      synchronized (mModelEditor) {
         synchronized (mModelEditor.getDocument()) {
            mModelEditor.movePrint(pGroupIdFrom, pGroupIdTo);
            clearGroupIdsOrdered();
            dispatchUndoSnapshot(HistoryAction.SWAP_PAGES);
            Log.i(getClass().getSimpleName(), "Move Print! (" + pGroupIdFrom.name() + ")");
         }
      }

   }

   @Override
   public void removePrjGrp(GroupId pGroupIdToRemove) {
      // Passes false for checkPageCntLimit, whereas the page-remove click listener passes true.
      // The toast is shown after the locks are released.
      removeGrp(pGroupIdToRemove, false);
      showPageRemovedToast();
   }

   private void showPageRemovedToast() {
      int duration = Toast.LENGTH_SHORT;
      // Text comes from the delete_creative_print string resource and is shown for
      // Toast.LENGTH_SHORT.
      CharSequence text = mController.getResources().getString(
            R.string.delete_creative_print);
      Toast toast = Toast.makeText(mController.getContext(), text, duration);
      toast.show();
   }

   @Override
   protected void dispatchOnChangedPrjGrpId(GroupId pNewPrjGrpId) {
      // Help lines and the button label are rebuilt for the new group after the base class has
      // switched to it, so size mode uses that group's fractions.
      super.dispatchOnChangedPrjGrpId(pNewPrjGrpId);
      updateHelpLines(pNewPrjGrpId);
      Log.i(getClass().getSimpleName(), "Change GroupId! (" + pNewPrjGrpId.name() + ")");
   }

   private void removeGrp(GroupId pGroupIdToRemove, boolean checkPageCntLimit) {
      synchronized (mModelEditor) {
         synchronized (mModelEditor.getDocument()) {
            mModelEditor.removePrint(pGroupIdToRemove);
            clearGroupIdsOrdered();
            dispatchUndoSnapshot(HistoryAction.REMOVE_PAGES);
            if (mListener != null) {
               mListener.onPageRemoved(pGroupIdToRemove);
            }
            // The current group is read after the print is removed and the ordered ids are
            // cleared. Example: current page 3 and removed page 2 gives 3 > 0 and 3 >= 2, so the
            // view goes back one page. Current page 0 and removed page 0 fails the first test but
            // passes the second, so the view is only invalidated. Current page 1 and removed page
            // 4 matches neither branch, and only the view matrix is reset.
            GroupId currentGroupId = getCurrentPrjGrpId();
            if ((currentGroupId.getLogicalPageNumber() > 0)
                  && (currentGroupId.getLogicalPageNumber() >= pGroupIdToRemove.getLogicalPageNumber())) {
               gotoPrevPrjGrpId();
               Log.i(getClass().getSimpleName(), "Page Goto previous!");
            } else if (currentGroupId.getLogicalPageNumber() >= pGroupIdToRemove.getLogicalPageNumber()) {
               invalidate();
               Log.i(getClass().getSimpleName(), "Page Just invalidate!");
            }
            resetViewMatrix(false);
            Log.i(getClass().getSimpleName(), "Remove Print! (" + pGroupIdToRemove.name() + ")");
         }
      }
   }

   /**
    * Public variant that rebuilds the help lines for the current group.
    */
   public void updateHelpLines() {
      updateHelpLines(getCurrentPrjGrpId());
   }

   private void updateHelpLines(GroupId pGroupId) {
      // All four line lists are cleared first, so repeated calls do not pile up lines.
      mVerHelpLinesMinMax.clear();
      mVerHelpLinesMinMaxText.clear();
      mVerHelpLinesAspectRatio.clear();
      mVerHelpLinesAspectRatioText.clear();
      float modelHeight = mModelEditor.getBottom(pGroupId);

      List<Fraction> possibleSizeOptions = mModelEditor.getFractions(pGroupId);
      if (possibleSizeOptions.size() < 2) {
         // Fewer than two fractions throws IllegalStateException, because the first and last
         // entries are required as the solid bounds.
         throw new IllegalStateException("We need at least 2 fracs for min and max!");
      }

      // Example: with fractions 1:2, 2:3, 1:1 and height 1000, the solid lines sit at 500 ("1:2")
      // and 1000 ("1:1"), and one dashed line sits near 666.67 ("2:3").
      Fraction minFraction = possibleSizeOptions.get(0);
      mVerHelpLinesMinMax.add(minFraction.floatValue() * modelHeight);
      mVerHelpLinesMinMaxText.add(minFraction.getNumerator() + ":" + minFraction.getDenominator());

      Fraction maxFraction = possibleSizeOptions.get(possibleSizeOptions.size() - 1);
      mVerHelpLinesMinMax.add(maxFraction.floatValue() * modelHeight);
      mVerHelpLinesMinMaxText.add(maxFraction.getNumerator() + ":" + maxFraction.getDenominator());

      // Covers indices 1 to size-2. With exactly two fractions the loop does not run and no dashed
      // lines exist.
      for (int i = 1; i < possibleSizeOptions.size() - 1; i++) {
         Fraction frac = possibleSizeOptions.get(i);
         mVerHelpLinesAspectRatio.add(possibleSizeOptions.get(i).floatValue() * modelHeight);
         mVerHelpLinesAspectRatioText.add(frac.getNumerator() + ":" + frac.getDenominator());
      }

      for (Fraction frac : possibleSizeOptions) {
         mFracsMap.put(roundFrac(frac.floatValue()), frac.getNumerator() + ":" + frac.getDenominator());
      }

      // Example: right 666 and bottom 1000 give 0.666, which rounds to 0.67. That matches the key
      // stored for 2:3 (0.6667 rounds to 0.67), so the label is "2:3". A ratio with no matching
      // key yields null for the label.
      float key = roundFrac(mModelEditor.getRight(pGroupId) / mModelEditor.getBottom(pGroupId));
      mPrjEditEngine.setBtnSizeModeText(mFracsMap.get(key));
   }

   private float roundFrac(float f) {
      // Math.round(f * 100) returns an int, which is cast back to float before dividing. So 0.6667
      // becomes 67 and then 0.67.
      return (float) Math.round(f * 100) / 100;
   }

   @Override
   protected PTE_Cewe createProjectTouchEngine(Context ctx,
                                               ImageController thumbnailController, int pEdgeThresholdPx,
                                               float pSnapGuidesDistPx, SnapController pSnapController) {
      // Reuses the cached edit engine, so gestures from the touch engine act on the same instance
      // that draws the help lines.
      final PEE_CewePrintCreative pee = createProjectEditEngine(mController,
            thumbnailController, pEdgeThresholdPx,
            pSnapGuidesDistPx, pSnapController);
      mPrjTouchEngine = new PTE_CewePrintCreative(
            ctx,
            pEdgeThresholdPx, pSnapGuidesDistPx, pee,
            mAreaHelper,
            mModelEditor,
            pSnapController,
            mImagePreviewsCallbacks);
      mPrjTouchEngine.setListenerOnSize(new PTE_CewePrintCreative.ListenerOnSize() {
         // Set each time size mode is enabled. It decides whether content is resized with the
         // width and whether avoidBleedRect runs when size mode ends.
         boolean mResizedContent;

         @Override
         public void onSizeModeEnabled() {
            GroupId groupId = getCurrentPrjGrpId();
            // Builds the help lines on first use if no group change has filled them yet.
            if (mVerHelpLinesMinMax.size() < 1) {
               updateHelpLines(groupId);
            }
            pee.setCustomHelpLinesSolidV(mVerHelpLinesMinMax, mVerHelpLinesMinMaxText);
            pee.setCustomHelpLinesDashedV(mVerHelpLinesAspectRatio, mVerHelpLinesAspectRatioText);
            mPrjTouchEngine.setForCustomToolSnapLinesV(mVerHelpLinesAspectRatio);
            // Clears the selection before size mode is switched on.
            clearSelection();
            mPrjEditEngine.setSizeModeEnabled(true);
            if (mListener != null) {
               mListener.onSizeModeEnabled(mModelEditor.getRight(groupId), mModelEditor.getBottom(groupId));
            }
            postInvalidateView();
            // Sampled after the listener has been notified, using the page size at the moment size
            // mode starts.
            mResizedContent = mPrjEditEngine.isContentNewSize(mModelEditor.getRight(groupId),
                  mModelEditor.getBottom(groupId));
         }

         @Override
         public void onSizeWidthStart() {
            GroupId groupId = getCurrentPrjGrpId();
            if (mListener != null) {
               mListener.onSizeStart(mModelEditor.getRight(groupId), mModelEditor.getBottom(groupId));
            }
         }

         @Override
         public void onSizeWidthSet(float pWidth) {
            GroupId groupId = getCurrentPrjGrpId();
            // The model width is set first, so the content resize and area positions below use the
            // new width and the current bottom. Content is resized before invalidate() and area
            // positions are computed after it.
            mModelEditor.setNewRight(groupId, pWidth);
            if (mResizedContent) {
               mPrjEditEngine.resizeContentIfNeeded(pWidth, mModelEditor.getBottom(groupId), false);
            }
            invalidate();
            if (mResizedContent) {
               mPrjEditEngine.computeAreaPositions(pWidth, mModelEditor.getBottom(groupId));
            }
            if (mListener != null) {
               mListener.onSizeSet(mModelEditor.getRight(groupId), mModelEditor.getBottom(groupId));
            }
         }

         @Override
         public void onSizeWidthEnd() {
            // Unlike the start and set callbacks, this one reads the group from the edit engine,
            // not getCurrentPrjGrpId().
            GroupId groupId = mPrjEditEngine.getProjectGroupId();
            if (mListener != null) {
               mListener.onSizeEnd(mModelEditor.getRight(groupId), mModelEditor.getBottom(groupId));
            }
         }

         @Override
         public void onSizeModeDisabled() {
            // Passing null removes the custom lines and the snap lines that size mode installed.
            pee.setCustomHelpLinesSolidV(null);
            pee.setCustomHelpLinesDashedV(null);
            mPrjTouchEngine.setForCustomToolSnapLinesV(null);
            if (!mResizedContent) {
               pee.avoidBleedRect();
            }
            mPrjEditEngine.setSizeModeEnabled(false);
            GroupId groupId = mPrjEditEngine.getProjectGroupId();
            if (mListener != null) {
               mListener.onSizeModeDisabled(mModelEditor.getRight(groupId),
                     mModelEditor.getBottom(groupId));
            }
            // The label is recomputed because the width may have changed the page ratio.
            float key = roundFrac(mModelEditor.getRight(groupId) / mModelEditor.getBottom(groupId));
            mPrjEditEngine.setBtnSizeModeText(mFracsMap.get(key));
            mEngineRender.clearSelection();
            invalidate();
         }
      });
      mPrjTouchEngine.setListenerOnClickPageAdd(pGroupId -> {
         synchronized (mModelEditor) {
            synchronized (mModelEditor.getDocument()) {
               // The new print copies its width from pGroupId through setNewRight. The ordered ids
               // are then cleared so gotoNextPrjGrpId sees the added page.
               GroupId createdGroupId = mModelEditor.addPrint(pGroupId, true);
               mModelEditor.setNewRight(createdGroupId, mModelEditor.getRight(pGroupId), true);
               clearGroupIdsOrdered();
               dispatchUndoSnapshot(HistoryAction.ADD_PAGES);
               if (mListener != null) {
                  mListener.onPageAdded(createdGroupId);
               }
               gotoNextPrjGrpId();
            }
         }
      });
      // The click path passes true for checkPageCntLimit and shows no toast, unlike removePrjGrp.
      mPrjTouchEngine.setListenerOnClickPageRem(pGroupId -> removeGrp(pGroupId, true));
      mPrjTouchEngine.setListenerOnClickPageCopy(new PTE_Cewe.ListenerOnClick() {
         @Override
         public void onClick(GroupId pGroupId) {
            synchronized (mModelEditor) {
               synchronized (mModelEditor.getDocument()) {
                  // The current group is captured before addPrint. The layout is copied from this
                  // current group, while the width comes from pGroupId.
                  GroupId currentGroupId = getCurrentPrjGrpId();
                  GroupId createdGroupId = mModelEditor.addPrint(pGroupId, false);
                  recreateLayout(currentGroupId, createdGroupId);
                  mModelEditor.setNewRight(createdGroupId, mModelEditor.getRight(pGroupId), false);
                  clearGroupIdsOrdered();
                  dispatchUndoSnapshot(HistoryAction.ADD_PAGES);
                  if (mListener != null) {
                     mListener.onPageAdded(createdGroupId);
                  }
                  gotoNextPrjGrpId();
               }
            }
         }
      });
      return mPrjTouchEngine;
   }

   /**
    * Copies every area that is not a drawing from the USER and BACKGROUND subgroups of oldGroup
    * into newGroup. Each copy keeps its type, bounds and rotation. One RectF is reused as scratch
    * for every bounds copy.
    */
   private void recreateLayout(GroupId oldGroup, GroupId newGroup) {
      List<Area> areas;
      areas = getData().getGroup(oldGroup).getSubGroup(SubGroupId.USER()).getSortedAreas();
      RectF f = new RectF();
      for (Area a : areas) {
         if (a.hasAbstraction(AreaDrawing.class)) {
            continue;
         }
         Area newArea = getData().addArea(newGroup, SubGroupId.USER(), a.getType());
         a.get(f);
         newArea.set(f);
         newArea.setRotation(a.getRotation());
         AreaBorder oldBorder = null;
         if (a.hasAbstraction(AreaBorder.class)) {
            oldBorder = a.getAbstraction(AreaBorder.class);
         }
         AreaBorder newBorder = null;
         if (newArea.hasAbstraction(AreaBorder.class)) {
            newBorder = newArea.getAbstraction(AreaBorder.class);
         }
         BorderSettings oldSettings = null;
         if (oldBorder != null) {
            oldSettings = oldBorder.getBorderSettings();
         }
         if (newBorder != null) {
            // If the old area has no border, the new border receives null settings.
            newBorder.setBorderSettings(oldSettings);
         }
      }

      areas = getData().getGroup(oldGroup).getSubGroup(SubGroupId.BACKGROUND()).getSortedAreas();
      for (Area a : areas) {
         if (a.hasAbstraction(AreaDrawing.class)) {
            continue;
         }
         Area newArea = getData().addArea(newGroup, SubGroupId.BACKGROUND(), a.getType());
         a.get(f);
         newArea.set(f);
         newArea.setRotation(a.getRotation());
         AreaProductionBackground oldBackground;
         AreaProductionBackground newBackground;
         // Background settings are copied only when both areas have a production background. The
         // background's own rotation is copied only when it is not null.
         if (a.hasAbstraction(AreaProductionBackground.class) && newArea.hasAbstraction(
               AreaProductionBackground.class)) {
            oldBackground = a.getAbstraction(AreaProductionBackground.class);
            newBackground = newArea.getAbstraction(AreaProductionBackground.class);
            newBackground.setAlignment(oldBackground.getAlignment());
            newBackground.setBackground(oldBackground.getBackground());
            newBackground.setMulticolorFading(oldBackground.getMulticolorFading());
            newBackground.setMulticolorHue(oldBackground.getMulticolorHue());
            if (oldBackground.getRotation() != null) {
               newBackground.setRotation(oldBackground.getRotation());
            }
         }
      }
   }

   @Override
   protected IProductPreviewEngine createProductPreviewEngine(UIController pUI, PRE_Cewe pPRE, CWProject<ProjectDocumentCreativePrint> pPrj) {
      // The preview engine shares mModelEditor with the other engines.
      return new PPE_CewePrintCreative<>(pUI, pPRE, pPrj, mModelEditor);
   }

   public void disableSizeMode() {
      // Relies on createProjectTouchEngine having run; until then mPrjTouchEngine is null.
      mPrjTouchEngine.disableSizeMode();
   }

   public boolean isSizeModeEnabled() {
      return mPrjTouchEngine.isSizeModeEnabled();
   }

   public void setListenerOnSizeChanged(ListenerPrjEngineCtrlPrintCreative pChanged) {
      // Holds a single listener, so a later call replaces the earlier one. Null disables all
      // notifications.
      mListener = pChanged;
   }

   @Override
   protected List<Group> getGroupsOrdered() {
      // Group order comes straight from the model editor, not from the project data.
      return mModelEditor.getGroups();
   }

   @Override
   protected void onRedone() {
      // The editor is pointed at the restored model first, so navigating to the stored active
      // group and the later getRight/getBottom reads use the restored state. The label lookup uses
      // mFracsMap as last filled and yields null if the ratio has no key there.
      mModelEditor.setModel(getProject().getModel().get());
      gotoPrjGrpId(getData().getEditorSettings().getActiveGroup());
      super.onRedone();
      float key = roundFrac(mModelEditor.getRight(getCurrentPrjGrpId())
            / mModelEditor.getBottom(getCurrentPrjGrpId()));
      mPrjEditEngine.setBtnSizeModeText(mFracsMap.get(key));
   }

   @Override
   protected void onUndone() {
      // Same order as onRedone: restore the model, go to the saved active group, run the base
      // handling, then refresh the size-mode label.
      mModelEditor.setModel(getProject().getModel().get());
      gotoPrjGrpId(getData().getEditorSettings().getActiveGroup());
      super.onUndone();
      float key = roundFrac(mModelEditor.getRight(getCurrentPrjGrpId())
            / mModelEditor.getBottom(getCurrentPrjGrpId()));
      mPrjEditEngine.setBtnSizeModeText(mFracsMap.get(key));
   }

   public void updateDrawingAreas() {
      // Delegates straight to the shared edit engine.
      mPrjEditEngine.updateDrawingAreas();
   }

}
