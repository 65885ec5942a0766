/*
 * Builds the calendar editor's drag bars, swapping the default layout and background bars for a
 * design bar and a stylesheet bar. The adapters for those two bars are created lazily the first
 * time a bar is shown. They are then kept on the current project group through a group-change
 * listener, setProjectGroupId and the stylesheet open callback. During a drag, a drop-target
 * overlay offers "this page" and, except on the cover, "all pages". The last opened bar type
 * decides which import handler accepts a drop and which selection filter a tool uses.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.dndbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.editor.adapter.AdapterCalendarColorSchemes;
import de.brilaro.cewe.applib.calendar.ui.task.editor.adapter.AdapterCalendarTextboxes;
import de.brilaro.cewe.applib.calendar.ui.task.editor.adapter.AdapterDesignDocuments;
import de.brilaro.cewe.applib.calendar.ui.task.editor.adapter.AdapterStylesheets;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTextboxes;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewDesignBar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewDesignStylesBar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerDesignDocuments;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.IBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutFilterDataProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterPlane;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.DropTargetBg;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.svg_designs.collection.DesignVariant;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import std.Optional;

/**
 * Erzeugt für die UiS_Editor spezifische Dnd-Bars die in den Kalender eingebaut werden können.
 * 
 */
public class BarControllerCalendar extends AbsBarController {
	/**
	 * These fields are volatile because they are assigned inside the lazy bar-show callbacks and
	 * read from the group listener and the group setter. Both stay null until their bar is first
	 * shown, so every reader checks for null.
	 */
	private volatile AdapterDesignDocuments mAdapterDesignDocuments;
	private volatile AdapterStylesheets mAdapterStylesheets;

	/**
	 * This overlay shows the "this page" and "all pages" drop sections. It is created once in the
	 * constructor, and its sections are rebuilt on each show.
	 */
	private ViewDragTargets mViewDragTargetsLayouts;
	private GroupId mLastLoadedLayoutGrpId;

	/**
	 * Calendar settings.
	 */
	private CalendariumSettings calendariumSettings;

	/**
	 * Copies the default bar types into a new HashSet so the shared default set is not changed. It
	 * then replaces LAYOUT with DESIGN and BACKGROUNDS with DESIGN_STYLESHEETS.
	 */
	private static Set<DnDBarType> getBarsToInitialize() {
		Set<DnDBarType> set = new HashSet<>(AbsBarController.getDefaultBarTypes());
		// Wir wollen keinen Layout bar
		set.remove(DnDBarType.LAYOUT);
		// sondern einen Designbar
		set.add(DnDBarType.DESIGN);

		// Wir wollen keinen Hintergrund Bar
		set.remove(DnDBarType.BACKGROUNDS);

		// sondern einen CSS_Styles Bar
		set.add(DnDBarType.DESIGN_STYLESHEETS);
		return set;
	}

	public BarControllerCalendar(UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, final DnDContext dnDContext, EditorSettings eds, CalendariumSettings
			calendariumSettings) {
		// The superclass receives the adjusted bar set, so the design and stylesheet bars exist in
		// place of the layout and background bars.
		super(editor, viewDndLayer, viewBarTools, dnDContext, eds, getBarsToInitialize());
		this.calendariumSettings = calendariumSettings;

		mViewDragTargetsLayouts = new ViewDragTargets(editor.getContext(),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE, createDrawableThisPage(mEditor.getContext())),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(mEditor.getContext())));
		// The overlay starts hidden; MyDragTargetsListener.onShow fills in its sections when a
		// drag shows it.
		mViewDragTargetsLayouts.setVisibility(View.INVISIBLE);
		mViewDragTargetsLayouts.setListener(new MyDragTargetsListener(mViewDragTargetsLayouts));
		editor.addExtraView(mViewDragTargetsLayouts);
		// Damit die Gruppenwechsel auch für den Stylesheet bzw. Designs Bar sichtbar sind.
		editor.addGroupIdChangeListener(grpId -> {
			// The stylesheet adapter exists only after its bar has been shown once, so earlier
			// group changes are ignored here and picked up by lazyInitDesignStylesBar.
			if (mAdapterStylesheets != null)
				mAdapterStylesheets.setCurrentGroup(grpId);
		});
	}

	@Override
	protected void initDesignDocumentsBar(final Context context) {
		// The show callback creates the adapter on first display, so no design data is loaded
		// until the user opens the bar.
		mBarDesignDocuments = initBar(new ViewBarDnD(context, TT_DesignDocuments.class, false, TT_DesignDocuments.getTitleResId()),
				// show - erzeugt den Adapter beim ersten Anzeigen
				bar -> lazyInitDesignDocumentsBar(bar),
				// open
				() -> onOpenDesignDocumentsBar());
		initDnDExport(TT_DesignDocuments.class, mBarDesignDocuments.getDraggableView(), mBarDesignDocuments, new DnDEHandlerViewDesignBar(mBarDesignDocuments, context));
	}

	@Override
	protected void initDesignStylesheetsBar(final Context context) {
		mBarDesignDocuments = initBar(
				new ViewBarDnD(context, AbsBarController.TT_DesignStyles.class, false, AbsBarController.TT_DesignStyles.getTitleResId()),
				// show - erzeugt den Adapter beim ersten Anzeigen
				bar -> lazyInitDesignStylesBar(bar),
				// open
				() -> onOpenDesignStylesBar());
		initDnDExport(AbsBarController.TT_DesignStyles.class, mBarDesignDocuments.getDraggableView(), mBarDesignDocuments, new DnDEHandlerViewDesignStylesBar(mBarDesignDocuments, context));
	}

	/**
	 * The loading indicator is set on the main thread, and the adapter is created at most once.
	 * Then, in a single main-thread step, the adapter is attached, loading is cleared and the
	 * adapter is moved to the current group, so the bar never shows an adapter on a stale group.
	 */
	private void lazyInitDesignStylesBar(IBarDnD bar) {
		main.runNow(() -> mBarDesignDocuments.setLoading(true));
		// Wir erzeugen hier den Adapter
		if (mAdapterStylesheets == null) {
			mAdapterStylesheets = new AdapterStylesheets(getContext(), (ProjectDocumentCalendar) getData());
		}
		main.runNow(() -> {
			bar.setAdapter(mAdapterStylesheets);
			mBarDesignDocuments.setLoading(false);
			mAdapterStylesheets.setCurrentGroup(getPrjGrpId());
		});
	}

	private void lazyInitDesignDocumentsBar(IBarDnD bar) {
		main.runNow(() -> mBarDesignDocuments.setLoading(true));
		// Wir erzeugen hier den Adapter
		if (mAdapterDesignDocuments == null) {
			// The variant depends on the group at creation time; later group changes update it
			// through setProjectGroupId.
			DesignVariant var = getDesignVariantFromGroupId();

			mAdapterDesignDocuments = new AdapterDesignDocuments(getContext(), (ProjectDocumentCalendar) getData(), var);
		}
		main.runNow(() -> {
			bar.setAdapter(mAdapterDesignDocuments);
			mBarDesignDocuments.setLoading(false);
			mAdapterDesignDocuments.setCurrentGroup(getPrjGrpId());
		});
	}

	/**
	 * The Cover group uses DesignVariant.COVER, and every other group uses NORMAL.
	 */
	private DesignVariant getDesignVariantFromGroupId() {
		if (mPrjGrpId.equals(GroupId.Cover)) {
			return DesignVariant.COVER;
		} else {
			return DesignVariant.NORMAL;
		}
	}

	@Override
	public void setProjectGroupId(GroupId grpId) {
		// The superclass updates the stored group first, because getDesignVariantFromGroupId and
		// getPrjGrpId read that stored value.
		super.setProjectGroupId(grpId);

		if (mAdapterDesignDocuments != null) {
			mAdapterDesignDocuments.setCurrentVariation(getDesignVariantFromGroupId());
			mAdapterDesignDocuments.setCurrentGroup(grpId);
		}
		if (mAdapterStylesheets != null) {
			mAdapterStylesheets.setCurrentGroup(getPrjGrpId());
			this.mAdapterStylesheets.notifyDataSetChanged();
		}
	}

	/**
	 * Series of callbacks (see super classes) to imlpement listening for Design Documents Bar
	 */
	private void onOpenDesignDocumentsBar() {

	}

	/**
	 * Series of callbacks (see super classes) to imlpement listening for Design Style Bar
	 */
	private void onOpenDesignStylesBar() {
		// Re-applying the current group and notifying the adapter when the bar opens refreshes the
		// stylesheet list for whichever page is active.
		if (mAdapterStylesheets != null) {
			mAdapterStylesheets.setCurrentGroup(getPrjGrpId());
			this.mAdapterStylesheets.notifyDataSetChanged();
		}
	}

	/**
	 * Layouts and design documents select the group's CUT and FULL plane types, while backgrounds
	 * and design styles use a plane filter built without plane types. Texts select HTML areas, and
	 * any other bar type throws UnsupportedOperationException.
	 */
	@Override
	protected ISelectionFilter getSelectionFilter(Class<? extends ViewBarTools.ToolType> barType, GroupId grpId, Transferable transferable) {
		if (barType == TT_FilePicker.class) {
			return new SelectionFilterArea(AreaType.Image) {
				@Override
				public boolean appliesTo(Area a) {
					// This override decides applicability from the marker count alone: an area
					// with one or more AREA_ALTERNATIVE_PRODUCTION_CONTENT markers is rejected for
					// the file picker.
					return a.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() <= 0;
				}
			};
		} else if (barType == TT_Layouts.class || barType == TT_DesignDocuments.class) {

			return new SelectionFilterPlane(getData().getGroup(grpId).filterPlaneTypes(new Predicate<PlaneType>() {
				@Override
				public boolean apply(PlaneType v) {
					return (v.is(PlaneCategory.CUT) && v.is(PlaneCategory.FULL));
				}
			}).toArray(new PlaneType[0]));
		} else if (barType == TT_Backgrounds.class) {

			return new SelectionFilterPlane();
		} else if (barType == TT_DesignStyles.class) {
			return new SelectionFilterPlane();
		} else if (barType == TT_Texts.class) {
			return new SelectionFilterArea(AreaType.Html);
		} else if (barType == TT_Effects.class) {
			// Effects use the same marker rule and also reject empty image placeholders.
			return new SelectionFilterArea(AreaType.Image) {
				@Override
				public boolean appliesTo(Area a) {
					return a.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() <= 0;
				}
			}.setIsEmptyPlaceholderAllowed(false);

		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	protected AdapterTextboxes createAdapterTextboxes() {
		// The textbox adapter is keyed to the calendar's design id. This requires the project
		// model to be present and to be a ProjectDocumentCalendar.
		return new AdapterCalendarTextboxes(mEditor, ((ProjectDocumentCalendar) this.mEditor.getProject().getModel().get()).getSettings().getDesignId());
	}

	@Override
	protected AbsAdapterBackgrounds createAdapterBackground() {
		// Reuses the layout filter to find the current group's plane. Index 0 requires at least
		// one CUT and FULL plane type in that group.
		SelectionFilterPlane suitableFilter = (SelectionFilterPlane) getSelectionFilter(TT_Layouts.class, mEditor.getPrjEngineCtrl().getCurrentPrjGrpId(), null);
		Plane plane = getData().getPlane(mEditor.getPrjEngineCtrl().getCurrentPrjGrpId(), suitableFilter.getPlaneTypes()[0]);

		// The colour-scheme previews use the plane's width divided by its height, together with
		// the bar height and the settings' design element id.
		float planeAspectRatio = plane.getWidth() / plane.getHeight();
		CalendariumSettings settings = ((ProjectDocumentCalendar) this.mEditor.getProject().getModel().get()).getSettings();
		AdapterCalendarColorSchemes adapter = new AdapterCalendarColorSchemes(mEditor.getController(),
				planeAspectRatio, mBarHeight, settings.getDesignElementId());

		return adapter;
	}

	@Override
	protected boolean canImportIntoPrjEditor() {
		// When the Backgrounds, Layouts or DesignDocuments bar was last opened, the default editor
		// import is refused. Layouts and design documents are instead accepted by the handlers
		// registered in setupDnD.
		if (getLastOpenedOrOpeningBarType() == TT_Backgrounds.class) {
			return false;
		}
		if (getLastOpenedOrOpeningBarType() == TT_Layouts.class) {
			return false;
		}
		if (getLastOpenedOrOpeningBarType() == TT_DesignDocuments.class) {
			return false;
		}
		return super.canImportIntoPrjEditor();
	}

	@Override
	protected int getResIdTitleBackgrounds() {
		return R.string.pb_button_colorscheme;
	}

	/**
	 * Resolves string resources through the controller's context for the drop-target labels.
	 */
	String getRString(int id) {
		return mEditor.getController().getContext().getString(id);
	}

	private Drawable createDrawableThisPage(final Context context) {
		// The current-page target always shows "1" as its inner count.
		DropTargetBg drawable = new DropTargetBg(context, R.drawable.uis_editor_calendar_color_scheme_current);
		drawable.setInnerText("1");
		drawable.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_thispage));
		return drawable;
	}

	private Drawable createDrawableAllPages(final Context context) {
		DropTargetBg drawable = new DropTargetBg(context, R.drawable.uis_editor_calendar_color_scheme_all);
		Optional opt = mEditor.getProject().getModel();
		if (opt.isPresent())
			drawable.setInnerText(((ProjectDocument) opt.get()).getGroups().size() - 1 + "");
		drawable.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_allpages));
		return drawable;
	}

	@Override
	public boolean onBackButtonPress() {
		// Zuerst dürfen die DragTargets das Zurück-Ereignis behandeln.
		boolean handled = mViewDragTargetsLayouts.onBackButtonPress();
		if (handled)
			return handled;

		return super.onBackButtonPress();
	}

	@Override
	protected void setupDnD(View pteRoot) {
		// The default handlers are registered first. The layout and design-document import
		// handlers then each accept drops only while their own bar type was last opened or is
		// opening.
		setupDefaultDnd(pteRoot);

		initDnDImport(pteRoot, new DnDIHandlerLayouts(mEditor.getPrjEngineCtrl()), () -> {
			return getLastOpenedOrOpeningBarType() == TT_Layouts.class;
		});
		initDnDImport(pteRoot, new DnDIHandlerDesignDocuments(mEditor.getPrjEngineCtrl()), this::canImportDesignDocument);
	}

	private boolean canImportDesignStyles() {
		return getLastOpenedOrOpeningBarType() == TT_DesignStyles.class;
	}

	private boolean canImportDesignDocument() {
		return getLastOpenedOrOpeningBarType() == TT_DesignDocuments.class;
	}

	/**
	 * When a drag shows the overlay, plane highlights are cleared and the sections are rebuilt.
	 * The cover offers only the current page, and other groups also offer all pages with a fresh
	 * page count. The overlay is then brought to the front and relaid out.
	 */
	protected class MyDragTargetsListener implements ViewDragTargets.ListenerViewDragTargets {
		ViewDragTargets myView;

		public MyDragTargetsListener(ViewDragTargets myView) {
			this.myView = myView;
		}

		@Override
		public void onShow(DnDEvent event) {
			// Zuerst entfernen wir jegliche Markierungen auf dem Editor
			mEditor.getPrjEngineCtrl().getEngineEdit().clearPlaneMark();

			List<ViewDragTargets.Section> sections = new ArrayList<ViewDragTargets.Section>(2);
			if (getPrjGrpId().equals(GroupId.Cover)) {
				// Auf dem Cover können wir bis jetzt nur "diese Seite" drag&dropen. Also nur diese Seite einbinden
				sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE, createDrawableThisPage(mEditor.getContext())));
			} else {
				sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE, createDrawableThisPage(mEditor.getContext())));
				sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(mEditor.getContext())));
			}
			myView.setSections(sections);
			myView.bringToFront();
			myView.requestLayout();
		}

		@Override
		public void onHide() {
		}

	}

	@Override
	public LayoutFilterDataProvider createLayoutFilterDataProvider() {
		// Supplies the calendar-specific layout filters that depend on the current group and the
		// design id.
		return new LayoutFilterDataProviderCalendar(this);
	}

}
