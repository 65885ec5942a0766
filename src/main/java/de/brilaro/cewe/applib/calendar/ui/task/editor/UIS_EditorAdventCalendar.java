/*
 * Editor screen for advent calendars, built on UIS_Editor. Each constructor lets the base class
 * set up the project, then creates an AdventCalendarEditor on a background thread and waits for
 * it. createPrjEngineCtrl later passes that editor to the engine control. Navigation exposes a
 * single fixed cover group that cannot be moved or removed. Measuring sets the project orientation
 * from the screen shape, and a successful check adds the project to the cart and moves on to the
 * shopping cart.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.cwprjenginectrl.PrjEngineCtrlAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.dndbars.BarControllerAdventCalendar;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

import java.util.List;

public class UIS_EditorAdventCalendar<Activity extends WDYActivity>
	extends UIS_Editor<UIController<?>, Activity, ProjectDocumentAdventCalendar, PrjEngineCtrlAdventCalendar> {

  /**
   * Kept from createBarController.
   */
  private BarControllerAdventCalendar mBarController;
  /**
   * Captured in addSpecificsToConfigView and destroyed in release.
   */
  private ViewConfiguration viewConfiguration;
  private AdventCalendarEditor	    mModelEditor;


	public UIS_EditorAdventCalendar(UIController uic, String prjId, CWProject proj,
		boolean immediateCommit,
		View... viewsToExclude) throws SwitchingException {
		super(uic, prjId, proj, immediateCommit, viewsToExclude);
		// Builds the model editor from the resources factory and the project data, running the
		// work in the background while the constructor waits.
		mModelEditor = UIS_Editor.doInitInBackgroundAndWait(
				() -> AdventCalendarEditor.edit( uic.getCEWE().getModule( CWMResources.class ).getFactory(),
												 getProjectData() ) );
  }

  public UIS_EditorAdventCalendar(UIController<?> uic, Bundle bundle)
  	throws SwitchingException, InterruptedException {
    super(uic, bundle);
    // Rebuilt from the restored project data in the same way as in the first constructor.
    mModelEditor = UIS_Editor.doInitInBackgroundAndWait(
	  		    () -> AdventCalendarEditor.edit( uic.getCEWE().getModule( CWMResources.class ).getFactory(),
													 getProjectData() ) );


  }

  @Override
  protected void addSpecificsToConfigView(final ViewConfiguration viewConfiguration) {
    this.viewConfiguration = viewConfiguration;
  }

  @Override
  protected ArticleCategory getPriceListSelectedCategory() {
	return ArticleCategory.AdventCalendar;
  }

  @Override
  protected void onClickActionbarConfigProduct() {
  	// Clearing mDialogConfig first means the base handler sees no earlier dialog instance.
  	mDialogConfig = null;
  	super.onClickActionbarConfigProduct();
  }

  @Override
  protected IProjectNavigation getPrjNavigation() {
    return new IProjectNavigation() {
      @Override
      public GroupId getCurrentGrpId() {
        // Current and cover group are both Cover, because navigation has only that one group.
        return GroupId.Cover;
      }

      @Override
      public GroupId getGroupIdCover() {
        return GroupId.Cover;
      }

      @Override
      public List<GroupId> getGroupIdsOrdered() {
      	// Returns null while no engine control exists.
      	PrjEngineCtrlAdventCalendar prjEngineCtrlCalendar = getPrjEngineCtrl();
      	if (prjEngineCtrlCalendar == null) {
      		return null;
		}
		return getPrjEngineCtrl().getGroupIdsOrdered();
      }

      @Override
      public int getGroupCount() {
	    // Matches the single Cover group reported above.
	    return 1;
      }

      @Override
      public GroupState getGroupState(GroupId grpId) {
        // The group state is derived from the group's user areas.
        return getGroupStateForUserAreas(grpId);
      }

      @Override
     public String getFormattedPageNumber(int grpIdx) {
     	// Calendar is designed without page numbers
     	return null;
      }

      @Override
      public boolean isGroupMovable(GroupId grpId) {
        return false;
      }

      @Override
      public boolean isGroupRemovable(GroupId grpId) {
        return false;
      }
    };
  }

  @Override
  protected AbsBarController createBarController(String prjId, UIS_Editor editor, DnDViewLayer viewDndLayer,
      ViewBarTools viewBarTools, DnDContext dndContext) {
    this.mBarController = new BarControllerAdventCalendar(this, viewDndLayer, viewBarTools, dndContext,
        getProjectData().getEditorSettings());
    return mBarController;
  }

  @Override
  protected PrjEngineCtrlAdventCalendar createPrjEngineCtrl(UIController uic) {
    return new PrjEngineCtrlAdventCalendar(uic, getImageController(), getProject(), mModelEditor);
  }

	@Override
	protected void onCheckSuccess(CWProject<ProjectDocumentAdventCalendar> proj) {
		// The project goes into the cart before the step to the shopping cart is scheduled.
		UtilProject.addProjectToCart(getContext(), proj);

		setGoingForward(() -> new UIS_Shoppingcart<>(getController()));

  }

  @Override
  protected boolean showActionbarConfigProduct() {
    return true;
  }

  @Override
  protected float getPaddingLeft(GroupId grpId) {
    // Every side uses 16 dp, and the other three paddings delegate here, so changing this value
    // changes all four.
    return UIProperties.dipToPix(16.0f);
  }

  @Override
  protected float getPaddingTop(GroupId grpId) {
    return getPaddingLeft(grpId);
  }

  @Override
  protected float getPaddingRight(GroupId grpId) {
    return getPaddingLeft(grpId);
  }

  @Override
  protected float getPaddingBottom(GroupId grpId) {
    return getPaddingLeft(grpId);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int screenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    // The orientation update is skipped while the engine control is null.
    if (getPrjEngineCtrl() != null) {
      getPrjEngineCtrl()
          .setProjectOrientation(screenHeight > screenWidth ? UtilWDYPPM.Orientation.ROT_PLUS_90 : UtilWDYPPM.Orientation.DEFAULT);
    }
    // The base measurement runs after the orientation is set.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void release() {
  	super.release();
  	// Null when addSpecificsToConfigView never ran.
  	if (viewConfiguration != null) {
  		viewConfiguration.destroy();
	}
  }
}
