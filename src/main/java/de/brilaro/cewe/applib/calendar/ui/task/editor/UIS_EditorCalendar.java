/*
 * Calendar editor state. Construction builds a CalendarEditor for the project through
 * doInitInBackgroundAndWait. It then adds two overlays sized to the editor, one for backgrounds
 * and one for design styles, each offering a "this page" and an "all pages" drop section. Each
 * time the state appears, those overlays get drag-and-drop handlers bound to the current engine
 * controller. The configuration dialog edits the start month and year; a change is written into
 * the project settings and the calendar is regenerated on a GCD task. When that task completes,
 * the workspace is reloaded, an undo snapshot is dispatched and the engine is redrawn. Page
 * navigation labels group 0 as the cover and every other page by a month name counted from the
 * start month.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.editor.cwprjenginectrl.PrjEngineCtrlCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.dnd.DnDIBackground;
import de.brilaro.cewe.applib.calendar.ui.task.editor.dndbars.BarControllerCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.settings.EditorSettingsCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.overview.UIS_CalendarOverview;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerDesignStyles;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.DropTargetBg;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.calendar.CalendarEditor;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import std.Optional;

/**
 * Editor specialised for ProjectDocumentCalendar documents with a PrjEngineCtrlCalendar engine;
 * Activity is the hosting WDYActivity type.
 */
public class UIS_EditorCalendar<Activity extends WDYActivity>
    extends UIS_Editor<UIController<?>, Activity, ProjectDocumentCalendar, PrjEngineCtrlCalendar>
{
    /**
     * Set once in init and later handed to the engine controller in createPrjEngineCtrl together
     * with a callback into updateCalendar.
     */
    private CalendarEditor          mCalendarEditor;
    /**
     * Drop-target overlay for backgrounds; after onAppear it forwards drops to a DnDIBackground
     * handler.
     */
    private ViewDragTargets mViewMultiSingleBackground;
    /**
     * Drop-target overlay for design styles; after onAppear it forwards drops to a
     * DnDIHandlerDesignStyles handler.
     */
    private ViewDragTargets mViewMultiSingleDesignStyle;

    /**
     * Recomputed in init: it becomes false when either of the two customization checks on
     * CWMCustomization returns true.
     */
    private boolean addCopyrightToCalendars = true;
    /**
     * Lazily filled cache from month index 0 to 11 to its localized name, kept in insertion order.
     */
    private Map<Integer, String> mMonths;
    private EditorSettingsCalendar mEditorSettings;
    /**
     * Builds the state that getting forward in onCheckSuccess leads to; the Bundle constructor
     * defaults it to a plain UIS_Shoppingcart.
     */
    private ListenerOnCreateUIS_Shoppingcart mListenerOnCreateUIS_Shoppingcart;


    /**
     * Callback contract that receives the calendar settings whose months should be refreshed.
     */
    public interface UpdateCalendarInterface
    {
        void updateCalendarMonths(CalendariumSettings settings);

    }
    /**
     * The editor context is taken from the controller's current state before this state becomes
     * current, so it reflects where the user came from.
     */
    public UIS_EditorCalendar(final UIController ctrl, String productGroup, CWProject prj, boolean isNeuEditor, ListenerOnCreateUIS_Shoppingcart listener, View... toClose) throws SwitchingException
    {
        super(ctrl, productGroup, prj, isNeuEditor, from(ctrl.getCurrentUIS()),toClose);
        init(ctrl, listener);
    }

    /**
     * Returns Overview only when the previous state is a UIS_CalendarOverview; any other state,
     * including null, gives Legacy.
     */
    static EditorContext from(AbsUserInterfaceState absUis)
    {
        if (absUis instanceof UIS_CalendarOverview)
        {
            return EditorContext.Overview;
        }
        return EditorContext.Legacy;
    }

    /**
     * Restores from saved state; no listener is stored there, so the forward step always builds a
     * new UIS_Shoppingcart for the controller.
     */
    public UIS_EditorCalendar(UIController ctrl, Bundle tempState) throws SwitchingException, InterruptedException
    {
        super(ctrl, tempState);
        init(ctrl, (project)-> new UIS_Shoppingcart(ctrl));

    }

    /**
     * Order matters: mCalendarEditor and mEditorSettings are assigned before any later code can
     * use them, and both overlays are added before the group-id listener can ask for bar
     * refreshes.
     */
    private void init(final UIController ctrl, ListenerOnCreateUIS_Shoppingcart listener)
    {
        mListenerOnCreateUIS_Shoppingcart = listener;
        // The CalendarEditor is created from the resources factory and the project data inside
        // doInitInBackgroundAndWait, and its result is stored here.
        mCalendarEditor = doInitInBackgroundAndWait(()-> CalendarEditor.edit(ctrl.getCEWE().getModule(CWMResources.class).getFactory(), getProjectData()));

        initConfig();

        // Both overlays get the same pair of sections: one for the current page (inner text "1")
        // and one for all pages (inner text is the group count).
        mViewMultiSingleBackground = new ViewDragTargets(mContext,
            new ViewDragTargets.Section(ViewDragTargets.DropSection.BACKGROUND_FOR_ONE,createDrawableCurrentPage(ctrl.getContext())),
            new ViewDragTargets.Section(ViewDragTargets.DropSection.BACKGROUND_FOR_ALL,createDrawableAllPages(ctrl.getContext()))
        );
        // The overlay starts invisible but still takes part in measure and layout, because
        // onMeasure and onLayout also handle INVISIBLE views, so it already has a size when it is
        // shown.
        mViewMultiSingleBackground.setVisibility(View.INVISIBLE);
        addView(mViewMultiSingleBackground);
        mViewMultiSingleBackground.setListener(new ViewDragTargets.ListenerViewDragTargets()
        {
            @Override
            public void onShow(DnDEvent e)
            {
            }
            @Override
            public void onHide()
            {
                // Hiding the overlay drops whatever selection the engine held while dragging.
                getPrjEngineCtrl().clearSelection();
            }
        });

        mViewMultiSingleDesignStyle = new ViewDragTargets(mContext,
            new ViewDragTargets.Section(ViewDragTargets.DropSection.BACKGROUND_FOR_ONE,createDrawableCurrentPage(ctrl.getContext())),
            new ViewDragTargets.Section(ViewDragTargets.DropSection.BACKGROUND_FOR_ALL,createDrawableAllPages(ctrl.getContext()))
        );
        mViewMultiSingleDesignStyle.setVisibility(View.INVISIBLE);
        addView(mViewMultiSingleDesignStyle);
        mViewMultiSingleDesignStyle.setListener(new ViewDragTargets.ListenerViewDragTargets()
        {
            @Override
            public void onShow(DnDEvent e)
            {
            }
            @Override
            public void onHide()
            {
                // Same as for the background overlay: hiding clears the engine selection.
                getPrjEngineCtrl().clearSelection();
            }
        });

        CWMCustomization custMod = ctrl.getCEWE().getModule(CWMCustomization.class);
        // For example, if either customization check reports true, the flag ends up false; it is
        // true only when both checks are false.
        addCopyrightToCalendars = (!custMod.isCustPixum() && !custMod.isCustKruidvat());

        addGroupIdChangeListener(newPrjGrpId-> {
            // The bar controller can still be null when the group id changes early, hence the
            // guard before refreshing its open bars.
            if (mDnDBarController!=null) mDnDBarController.refreshOpenBars();
        });
    }

    private Drawable createDrawableCurrentPage(final Context ctx)
    {
        DropTargetBg drawable = new DropTargetBg(ctx, R.drawable.uis_editor_calendar_color_scheme_current);
        // The inner label marks the single-page target; the outer text is the localized "this
        // page" string.
        drawable.setInnerText("1");
        drawable.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_thispage));
        return drawable;
    }

    private Drawable createDrawableAllPages(final Context ctx)
    {
        DropTargetBg drawable = new DropTargetBg(ctx, R.drawable.uis_editor_calendar_color_scheme_all);
        // When the project model is absent, no inner text is set and only the outer "all pages"
        // string is shown.
        Optional<? extends ProjectDocument> pdo = getProject().getModel();
        if (pdo.isPresent())
            drawable.setInnerText(""+pdo.get().getGroups().size());
        drawable.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_allpages));
        return drawable;
    }

    /**
     * Runs on every appearance, so each time both overlays are rebound to fresh handlers for the
     * engine controller that is current then.
     */
    @Override protected void onAppear()
    {
        super.onAppear();
        DnDIBackground dndBackground = new DnDIBackground(getPrjEngineCtrl());
        // The handler instance is passed in both handler parameters of initDnD.
        mViewMultiSingleBackground.initDnD(getDnDContext(), dndBackground, dndBackground);

        DnDIHandlerDesignStyles dndDesignStyles = new DnDIHandlerDesignStyles(getPrjEngineCtrl());
        mViewMultiSingleDesignStyle.initDnD(getDnDContext(), dndDesignStyles, dndDesignStyles);
    }

    private void initConfig()
    {
        // Anonymous settings subclass whose getViewConfiguration returns null; only its start-date
        // view and month/year values are used by this class.
        mEditorSettings = new EditorSettingsCalendar((UIController)mController) {
            @Override
            public View getViewConfiguration()
            {
                return null;
            }
        };
    }

    @Override
    protected void onClickActionbarConfigProduct()
    {
        // The held dialog is cleared before delegating, so the superclass does not keep the
        // previous dialog instance.
        mDialogConfig = null;
        super.onClickActionbarConfigProduct();
    }

    @Override protected void addSpecificsToConfigView(ViewConfiguration viewConfiguration)
    {
        // Calls get() on the model without a presence check, so it relies on the project model
        // being loaded when the config view is built.
        CalendariumSettings prjSettings = getProject().getModel().get().getSettings();
        // The start-date view is added first, then its month and year are set from the project's
        // current start month id and start year.
        mEditorSettings.addViewStartDate(viewConfiguration);
        mEditorSettings.setMonthValue(prjSettings.getStartMonth().getId());
        mEditorSettings.setYearValue(prjSettings.getStartYear());
    }

    @Override protected String getConfigTitle()
    {
        return mContext.getString(R.string.productgroup_calendar);
    }

    /**
     * The list of categories is ignored; calendars always map to ArticleCategory.Calendar.
     */
    private ArticleCategory getSpecificArticleCategory(List<ArticleCategory> cats)
    {
        return ArticleCategory.Calendar;
    }

    /**
     * Looks up the article's categories through the resources factory; if any step throws, it
     * prints the stack trace and falls back to the first article category of the first price-list
     * category.
     */
    @Override protected ArticleCategory getPriceListSelectedCategory()
    {
        try
        {
            int articleid = getProjectData().getArticleIdAsInt();
            CWMResources res = ((UIController)mController).getCEWE().getModule(CWMResources.class);
            List<ArticleCategory> articlecategories = res.getFactory().getArticleProvider().getArticleCategories(articleid);
            return getSpecificArticleCategory(articlecategories);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return PriceListCategories.allCategories().get(0).getArticleCategories()[0];
        }
    }

    /**
     * Regenerates the calendar on a GCD task named "updating"; interruption is swallowed, so the
     * future completes with null instead of failing.
     */
    protected final ListenableFuture<Void> updateCalendar(final CalendariumSettings settings)
    {
        return GCD.submit("updating", new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                try
                {
                    CalendarEditor.updateCalendar(AbsApplicationCewe.getCeweResources(getContext()), getProject().getData(), getProjectData(), settings);
                }
                catch (InterruptedException e)
                {
                    // ok
                }
                return null;
            }
        });
    }

    @Override
    protected void onChangedConfigurations()
    {
        // Regeneration only happens when the dialog's start month or start year differs from the
        // project settings; otherwise only the superclass handling runs.
        if( !getProjectData().getSettings().getStartMonth().equals(mEditorSettings.getStartMonth()) ||
            getProjectData().getSettings().getStartYear() != mEditorSettings.getStartYear())
        {
            CalendariumSettings settings = getProjectData().getSettings();
            // The new month and year are written into the settings before the update task starts,
            // so the task regenerates from the edited values.
            settings.setStartMonth(mEditorSettings.getStartMonth());
            settings.setStartYear(mEditorSettings.getStartYear());

            mDnDBarController.getAdapterBackground();

            ListenableFuture<Void> voidListenableFuture = updateCalendar(settings);

            // The future is prepared and attached through DefaultFutureManager, and the follow-up
            // work is registered as a PostFutureCallback.
            DefaultFutureManager.getInstance(getContext()).prepare(voidListenableFuture)
                .attach().addCallback(new PostFutureCallback<Void>()
            {
                @Override protected void onCompleted(Void result)
                {
                    AbsCWMWorkspace workspaceMod = getCEWE().getModule(AbsCWMWorkspace.class);
                    // After regeneration, the workspace reloads the project by id; the following
                    // steps run only after that reload.
                    workspaceMod.getWorkspace().load(getProject().getId());

                    // Setting the bar controller's own current group id again makes it refresh
                    // against the regenerated project.
                    mDnDBarController.setProjectGroupId(mDnDBarController.getPrjGrpId());
                    // The undo snapshot is recorded as a PROJECT_SETTINGS_CHANGED action before
                    // the engine is invalidated for redraw.
                    getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.PROJECT_SETTINGS_CHANGED);
                    getPrjEngineCtrl().invalidate();

                }
            });
        }

        // Called in both branches, and right away, without waiting for the asynchronous calendar
        // update to finish.
        super.onChangedConfigurations();
    }

    /**
     * Keys 0 to 11 match the month offsets computed in getFormattedPageNumber.
     */
    private Map<Integer, String> getValuesMonths()
    {
        if(mMonths == null)
        {
            Resources resources = ((UIController)mController).getContext().getResources();

            mMonths = new LinkedHashMap<>();
            mMonths.put(0,resources.getString(R.string.calendar_month_1));
            mMonths.put(1, resources.getString(R.string.calendar_month_2));
            mMonths.put(2,resources.getString(R.string.calendar_month_3));
            mMonths.put(3,resources.getString(R.string.calendar_month_4));
            mMonths.put(4,resources.getString(R.string.calendar_month_5));
            mMonths.put(5,resources.getString(R.string.calendar_month_6));
            mMonths.put(6,resources.getString(R.string.calendar_month_7));
            mMonths.put(7,resources.getString(R.string.calendar_month_8));
            mMonths.put(8,resources.getString(R.string.calendar_month_9));
            mMonths.put(9,resources.getString(R.string.calendar_month_10));
            mMonths.put(10,resources.getString(R.string.calendar_month_11));
            mMonths.put(11,resources.getString(R.string.calendar_month_12));
        }
        return mMonths;
    }

    /**
     * Builds a fresh navigation object on each call; it reads project data and the engine
     * controller live, not a snapshot.
     */
    @Override protected IProjectNavigation getPrjNavigation()
    {
        return new IProjectNavigation()
        {
            @Override public GroupState getGroupState(GroupId grpId)
            {
                return getGroupStateForUserAreas(grpId);
            }

            @Override public boolean isGroupRemovable(GroupId grpId)
            {
                // Calendar pages can never be removed.
                return false;
            }

            @Override public boolean isGroupMovable(GroupId grpId)
            {
                // Calendar pages can never be reordered.
                return false;
            }

            // Page 0 is the cover; page i is the month (startIndex + i - 1) mod the number of
            // Month values. With 12 values and a start month at index 3, page 1 gives 3, and page
            // 10 gives (3 + 9) % 12 = 0.
            @Override public String getFormattedPageNumber(int i)
            {
                String pageNumberTemp=null;
                if(i == 0)
                    pageNumberTemp=getContext().getResources().getString(R.string.calendar_cover);
                else
                {
                    CalendariumSettings.Month months[] = CalendariumSettings.Month.values();
                    CalendariumSettings.Month startmonth = getProjectData().getSettings().getStartMonth();

                    int temp = 0;
                    // A null start month leaves the offset at 0, so page 1 is then labelled with
                    // the month at index 0.
                    if(startmonth != null)
                    {
                        for(int j = 0; j < months.length; j++)
                        {
                            if(startmonth == months[j])
                            {
                                temp = j;
                                break;
                            }
                        }
                    }
                    int m = (temp+(i-1)) % months.length;
                    pageNumberTemp= getValuesMonths().get(m);
                }
                // If the computed index has no entry in the month map, the concatenation yields
                // the text "null" instead of throwing.
                return ""+pageNumberTemp;
            }

            @Override public int getGroupCount()
            {
                return getProjectData().getGroups().size();
            }

            @Override public GroupId getCurrentGrpId()
            {
                // Returns null while the engine controller has not been created yet.
                if (getPrjEngineCtrl()==null) return null;
                return getPrjEngineCtrl().getCurrentPrjGrpId();
            }

            @Override public GroupId getGroupIdCover()
            {
                return GroupId.Cover;
            }

            @Override public List<GroupId> getGroupIdsOrdered()
            {
                // Returns null until the engine controller exists; otherwise the ordering comes
                // from the engine.
                if (getPrjEngineCtrl()==null) return null;
                return getPrjEngineCtrl().getGroupIdsOrdered();
            }
        };
    }

    @Override protected AbsBarController createBarController(String prjGrpId, UIS_Editor editor, DnDViewLayer viewDndLayer,
        ViewBarTools viewBarTools, DnDContext dndContext)
    {
        // The calendar bar controller gets both the project's editor settings and its calendar
        // settings, in addition to the usual drag-and-drop views.
        return new BarControllerCalendar(editor, viewDndLayer, viewBarTools, dndContext, getProjectData().getEditorSettings(),
            getProjectData().getSettings());
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentCalendar> project)
    {
        // The project is added to the cart first; the next state is built only when going forward,
        // by the stored listener for the current project.
        UtilProject.addProjectToCart(getContext(), project);
        setGoingForward(()-> mListenerOnCreateUIS_Shoppingcart.createUIS_Shoppingcart(getProject()));
    }

    @Override
    protected PrjEngineCtrlCalendar createPrjEngineCtrl(UIController controller)
    {
        // The engine controller receives the editor created in init, and its settings callback
        // routes into updateCalendar, so engine-triggered changes use the same GCD task.
        return new PrjEngineCtrlCalendar(controller, getImageController(), getProject(), mCalendarEditor, (settings)->updateCalendar(settings));
    }

    public interface ListenerOnCreateUIS_Shoppingcart
    {
        AbsUserInterfaceState createUIS_Shoppingcart(CWProject<ProjectDocumentCalendar> proj) throws SwitchingException;
    }

    /**
     * Each overlay that is not GONE is measured with exactly the size offered to this view, so it
     * covers the whole editor area.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        if (mViewMultiSingleBackground != null && (mViewMultiSingleBackground.getVisibility()==VISIBLE || mViewMultiSingleBackground.getVisibility()==INVISIBLE))
        {
            mViewMultiSingleBackground.measure(widthSpec, heightSpec);
        }
        if (mViewMultiSingleDesignStyle != null && (mViewMultiSingleDesignStyle.getVisibility()==VISIBLE || mViewMultiSingleDesignStyle.getVisibility()==INVISIBLE))
        {
            mViewMultiSingleDesignStyle.measure(widthSpec, heightSpec);
        }
    }

    /**
     * Overlays that are not GONE are placed at x 0 starting at this view's top coordinate t, using
     * their measured width and height.
     */
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        if (mViewMultiSingleBackground != null && (mViewMultiSingleBackground.getVisibility()==VISIBLE || mViewMultiSingleBackground.getVisibility()==INVISIBLE))
        {
            mViewMultiSingleBackground.layout(0, t, mViewMultiSingleBackground.getMeasuredWidth(), t + mViewMultiSingleBackground.getMeasuredHeight());
        }
        if (mViewMultiSingleDesignStyle != null && (mViewMultiSingleDesignStyle.getVisibility()==VISIBLE || mViewMultiSingleDesignStyle.getVisibility()==INVISIBLE))
        {
            mViewMultiSingleDesignStyle.layout(0, t, mViewMultiSingleDesignStyle.getMeasuredWidth(), t + mViewMultiSingleDesignStyle.getMeasuredHeight());
        }
    }

    /**
     * Runs after the superclass brings its help infos forward, so both overlays stay above them,
     * with the design-style overlay on top.
     */
    @Override protected void onBroughtToFrontHelpInfos()
    {
        super.onBroughtToFrontHelpInfos();
        mViewMultiSingleBackground.bringToFront();
        mViewMultiSingleDesignStyle.bringToFront();
    }

    /**
     * The background overlay gets the back press first, then the design-style overlay; the
     * superclass handles it only if neither consumes it.
     */
    @Override public boolean dispatchBackButtonClick()
    {
        if (mViewMultiSingleBackground.onBackButtonPress())
        {
            return true;
        }
        if (mViewMultiSingleDesignStyle.onBackButtonPress())
        {
            return true;
        }
        return super.dispatchBackButtonClick();
    }

    /**
     * Calendars always offer the product configuration action in the action bar.
     */
    @Override
    protected boolean showActionbarConfigProduct()
    {
        return true;
    }

}
