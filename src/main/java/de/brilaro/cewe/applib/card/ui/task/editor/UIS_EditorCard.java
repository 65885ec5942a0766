/*
 * Runs the greeting-card editor screen on top of the generic editor state. A CardEditor is built
 * once and shared by page navigation, the engine controller, tool visibility and padding. Engine
 * callbacks repaint, refresh the edit tools and, after a design is chosen, sync the design picker
 * on a background task. Padding around the card comes from the fold type rotated by the project
 * orientation, and product rotation and its undo or redo re-run the same layout steps. Once the
 * project check succeeds, the project is added to the cart and the next state comes from a stored
 * factory.
 */
package de.brilaro.cewe.applib.card.ui.task.editor;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.card.R;
import de.brilaro.cewe.applib.card.ui.task.editor.bars.BarControllerCard;
import de.brilaro.cewe.applib.card.ui.task.editor.engines.PEE_CeweCard;
import de.brilaro.cewe.applib.card.ui.task.editor.engines.PrjEngineCtrlCard;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;
import java.util.concurrent.Callable;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.FlatLock;
import std.concurrent.Task;
import std.datasource.abstractions.dao.Id;

public class UIS_EditorCard<Activity extends WDYActivity>
    extends UIS_Editor<UIController<?>, Activity, ProjectDocumentCard, PrjEngineCtrlCard>
{
  /**
   * Factory for the state shown after a successful check. The restoring constructor always
   * supplies one that builds a UIS_Shoppingcart.
   */
  Callable<AbsUserInterfaceState> mCreateShoppingCart;
  /**
   * Set on the first getCardEditor call. getFormattedPageNumber and setPrjEnginePadding read this
   * field directly, so getCardEditor must have run before them; createPrjEngineCtrl calls it.
   */
  CardEditor                      mCardEditor;
  /**
   * Null until createBarController runs; the callbacks and updateToolVisibilityState use it
   * without a null check.
   */
  BarControllerCard               mBarController;

  public UIS_EditorCard(UIController controller, String product, CWProject project, boolean required, Callable<AbsUserInterfaceState> createShoppingCart, View... toHideOnExit) throws SwitchingException
  {
    super(controller, product, project, required, toHideOnExit);
	init(createShoppingCart);
  }

  public UIS_EditorCard(UIController<?> controller, Bundle savedInstanceState) throws SwitchingException, InterruptedException
  {
    super(controller, savedInstanceState);
    init(()->new UIS_Shoppingcart<>(controller));
  }
  
  private void init(Callable<AbsUserInterfaceState> createShoppingCart)
  {
	  mCreateShoppingCart = createShoppingCart;
	  // Each change of the current group re-evaluates which edit tools are hidden.
	  addGroupIdChangeListener(newGroupId -> updateToolVisibilityState());
  }

  @Override
  protected void goBackToPriorUIState()
  {
    getController().switchToUIStateStart(UIStates.UIDirection.Backward);
  }
  
  /**
   * Synchronized, so concurrent first calls share one instance; later calls return the cached
   * editor.
   */
  public synchronized CardEditor getCardEditor()
  {
    if (mCardEditor != null)
      return mCardEditor;
    
    mCardEditor = UIS_Editor.doInitInBackgroundAndWait(() -> new CardEditor(getCEWE().getModule(CWMResources.class).getFactory(), getProjectData()));
    return mCardEditor;
  }

  @Override
  protected ArticleCategory getPriceListSelectedCategory()
  {
    return ArticleCategory.GreetingCard;
  }

  @Override
  protected IProjectNavigation getPrjNavigation()
  {
    return new IProjectNavigation()
    {
      final int[] pageNamesResourceIds_FoldingOnTop =
      {
        R.string.editor_front,
        R.string.editor_flipside,
        R.string.editor_inside_bottom,
        R.string.editor_inside_top
      };
      final int[] pageNamesResourceIds_FoldingOnLeft =
      {
        R.string.editor_front,
        R.string.editor_flipside,
        R.string.editor_inside_right,
        R.string.editor_inside_left
      };
      
      @Override
      public int getGroupCount()
      {
        return getCardEditor().getDocument().getGroups().size();
      }

      @Override
      public GroupId getCurrentGrpId()
      {
        return getPrjEngineCtrl().getCurrentPrjGrpId();
      }

      @Override
      public List<GroupId> getGroupIdsOrdered()
      {
        return getPrjEngineCtrl().getGroupIdsOrdered();
      }

      @Override
      public GroupState getGroupState(GroupId id)
      {
        return getGroupStateForUserAreas(id);
      }

      @Override
      public String getFormattedPageNumber(int index)
      {
        List<GroupId> groupIds = getGroupIdsOrdered();
        // An index past the known groups falls back to a 1-based number: index 5 with four groups
        // gives "6".
        if (groupIds.size() <= index)
        {
          return index + 1 + "";
        }

        // Horizontal groups use left/right names for the inside pages and the others use
        // top/bottom. The logical page number mod 4 picks the name: logical page 6 gives idx 2,
        // which is "inside right" when horizontal and "inside bottom" otherwise.
        final int[] idsToUse = mCardEditor.isOrientationHorizontal(groupIds.get(index)) ? pageNamesResourceIds_FoldingOnLeft : pageNamesResourceIds_FoldingOnTop;
        int idx = groupIds.get(index).getLogicalPageNumber() % 4;

        return mContext.getResources().getString(idsToUse[idx]);
      }

      // Card pages are fixed, so none can be moved or removed and no cover group is reported.
      @Override
      public boolean isGroupMovable(GroupId id)
      {
        return false;
      }

      @Override
      public boolean isGroupRemovable(GroupId id)
      {
        return false;
      }

      @Override
      public GroupId getGroupIdCover()
      {
        return null;
      }
    };
  }

  @Override
  synchronized protected BarControllerCard createBarController(String product, UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dndContext)
  {
    // Later calls return the first controller and ignore their arguments.
    if (mBarController != null)
      return mBarController;
    
    return mBarController = new BarControllerCard(editor, viewDndLayer, viewBarTools, dndContext, this.getProjectData().getEditorSettings());
  }
  
  protected BarControllerCard getBarController()
  {
	  return mBarController;
  }

  @Override
  protected PrjEngineCtrlCard createPrjEngineCtrl(UIController<?> controller)
  {
    // getCardEditor here makes sure the shared editor exists before the engine controller and the
    // padding code use it.
    PrjEngineCtrlCard ctrl = new PrjEngineCtrlCard(controller, getImageController(), getProject(), getCardEditor());
    ctrl.setCardCallbacks(new PEE_CeweCard.CardSpecificCallbacks()
    {
    	// Shared by every onDesignSet task of this controller, so picker updates from quick design
    	// changes run one at a time.
    	FlatLock selectLock = new FlatLock();
    	
      @Override
      public void onModelChanged()
      {
        ctrl.invalidate();
        updateToolVisibilityState();
      }

      @Override
      public void makeUndoSnapshot(HistoryAction historyAction)
      {
        getPrjEngineCtrl().dispatchUndoSnapshot(historyAction);
      }

      @Override
      public void onDesignSet(Id designId)
      {
        // Runs on the controller's thread: the group orientation is reapplied, the engine
        // repaints, tools refresh and the view resets. The picker sync is then queued as a
        // background task tracked by mDestroyables.
        getController().post(() ->
                             {
                               getPrjEngineCtrl().setProjectGroupOrientation(getPrjEngineCtrl().getCurrentPrjGrpId());
                               getPrjEngineCtrl().invalidate();
                               updateToolVisibilityState();
                               getPrjEngineCtrl().resetViewMatrix(true);
                               mDestroyables.addTask(Task.create(Exec.inBackground(), () ->
                               {	
                            	   try
                            	   {
                            		   selectLock.lock();
                               		}
                               		catch(InterruptedException e)
                               		{
                               			// If interrupted while waiting for the lock, the task ends
                               			// with an Interrupted error and leaves the bar untouched.
                               			return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
                               		}
                            	   try
                            	   {
	                            	   // The picker is opened through another post to the
	                            	   // controller; selection and file-picker refresh happen on
	                            	   // the background task.
	                            	   mBarController.selectDesign(designId);
	                            	   mBarController.updateFilePickerSelection(false);
	                            	   ((UIController)mController).post(() -> mBarController.open(BarControllerCard.TT_DesignPicker.class));
                            	   }
                            	   finally
                            	   {
                            		   // Unlocking in finally keeps a throwing bar update from
                            		   // blocking later design selections.
                            		   selectLock.unlock();
                            	   }
                                 return Result.none();
                               }));
                            }                             
        );
      }

      @Override
      public void selectDesignInPicker(Design design)
      {
        mBarController.selectDesign(design);
        mBarController.updateFilePickerSelection(false);
      }

      @Override
      public void invalidateRenderEngine()
      {
        ctrl.invalidate();
      }
    });

    return ctrl;
  }
  
  @Override
  protected void onUndoneRedone(HistoryAction hAction)
  {
	  super.onUndoneRedone(hAction);
	  // Undoing or redoing a rotation needs the same orientation, padding, view reset and repaint
	  // steps as the rotate action.
	  if(hAction == HistoryAction.ROTATE_PROJECT_ORIENTATION)
	  {
		  getPrjEngineCtrl().setProjectGroupOrientation(getPrjEngineCtrl().getCurrentPrjGrpId());
		  setPrjEnginePadding(getPrjEngineCtrl().getCurrentPrjGrpId());
		  getPrjEngineCtrl().resetViewMatrix(true);
		  getPrjEngineCtrl().invalidate();
	  }
  }

  @Override
  protected void onCheckSuccess(CWProject<ProjectDocumentCard> project)
  {
      UtilProject.addProjectToCart(getContext(), project);
      // The next state is created only when moving forward; a checked exception from the factory
      // is rethrown wrapped in a RuntimeException.
      setGoingForward(() ->
      {
		  try
		  {
			  return mCreateShoppingCart.call();
		  }
		  catch(Exception e)
		  {
			  throw new RuntimeException(e);
		  }
	  });
  }

  public void updateToolVisibilityState()
  {
    GroupId groupId = getPrjEngineCtrl().getCurrentPrjGrpId();
    CardEditor cardEditor = getCardEditor();

    boolean hasDesign = cardEditor.groupHasDesign(groupId);
    // The third flag checks the current page's design document, picked by logical page mod 4, for
    // new text. Without a design it is false, and getDesign is not called.
    mBarController.setHideEditTools(cardEditor.isRealGroup(groupId), hasDesign, hasDesign ? cardEditor.getDesign(groupId).getDesignDocs()[groupId.getLogicalPageNumber() % 4].allowsNewText() : false);
  }
  
  @Override
  protected void setPrjEnginePadding(GroupId grpId)
  {
    super.setPrjEnginePadding(grpId);

	final int PAD_LEFT = 0;
	final int PAD_TOP = 1;
	final int PAD_RIGHT = 2;
	final int PAD_BOTTOM = 3;

    // Extra padding indexed by the PAD_ constants, added to the base padding at the end.
    float[] newPadding = new float[4];

    // extra margin around the card, depending on the fold, rotated with the project orientation
    float[] bagBottles = {0f, 0f};
    // LeftFold and ShortFold give 100 along x and 50 along y, LongFold the reverse, and any other
    // fold leaves both at zero.
    switch(mCardEditor.getFolding())
    {
    case LeftFold:
    case ShortFold:
	      bagBottles[0] = 100f;
	      bagBottles[1] = 50f;
	      break;
    case LongFold:
    	      bagBottles[1] = 100f;
    	      bagBottles[0] = 50f;
    	  break;
    }
    
    Matrix mat = new Matrix();
    mat.setRotate(getPrjEngineCtrl().getProjectOrientation().getRotationDegree());
    // Rotating swaps the axes for quarter turns. With 90 degrees, (100, 50) maps to (-50, 100),
    // and Math.abs below drops the sign.
    mat.mapPoints(bagBottles);
    float scale = getPrjEngineCtrl().getFullViewportScale(false);
    // The vertical part is scaled by the full viewport scale and used for both top and bottom.
    bagBottles[1] = Math.abs(bagBottles[1] * scale);
    newPadding[PAD_TOP] = newPadding[PAD_BOTTOM] = bagBottles[1];

	float widthWithoutBottles = 50f;
	float prefix = Math.abs(bagBottles[0] * scale);
    
	// Left and right get a fixed 50, not scaled, plus the scaled horizontal part. Example:
	// LeftFold at 0 degrees with scale 0.5 gives 50 + 50 = 100 on each side and 25 at top and
	// bottom.
	newPadding[PAD_RIGHT] = newPadding[PAD_LEFT] = widthWithoutBottles + prefix;

    // The extra margins are added to the base padding for this group from the getPadding methods.
    getPrjEngineCtrl().setPadding(getPaddingLeft(grpId)+newPadding[PAD_LEFT], getPaddingTop(grpId)+newPadding[PAD_TOP], getPaddingRight(grpId)+newPadding[PAD_RIGHT], getPaddingBottom(grpId)+newPadding[PAD_BOTTOM]);
  }

  @Override
  protected int getActionBarMenu()
  {
    return R.menu.editor_card;
  }

  @Override
  protected void addSpecificActions(UIController.CWActionbarConfigurator ac)
  {
    // Rotating the product runs the same steps as undoing a rotation: padding is recomputed, then
    // the view is reset and repainted.
    ac.addAction(R.id.action_rotate_product, item ->
    {
      getPrjEngineCtrl().rotateProduct();
      setPrjEnginePadding(getPrjEngineCtrl().getCurrentPrjGrpId());
      getPrjEngineCtrl().resetViewMatrix(true);
      getPrjEngineCtrl().invalidate();
    });
    // The card-specific rotate action is registered before the actions from the base editor.
    super.addSpecificActions(ac);
  }

  @Override
  protected boolean showActionbarConfigProduct()
  {
    return true;
  }
}
