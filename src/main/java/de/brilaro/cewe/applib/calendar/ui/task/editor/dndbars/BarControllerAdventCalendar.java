/*
 * Supplies the editor's drag-and-drop bar behaviour for the advent calendar product by overriding
 * base-controller hooks. The layout and background bar setup hooks are left empty, and the
 * background adapter is given an empty model. The controller maps each tool bar type to a
 * selection filter that decides which areas or planes a tool acts on. It counts image areas in the
 * group's user subgroup and falls back to the base class when there are none.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.dndbars;

import android.content.Context;
import android.graphics.Bitmap;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterPlane;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.lang.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar-Controller für den Adventskalender
 * 
 */
public class BarControllerAdventCalendar extends AbsBarController {

	public BarControllerAdventCalendar(UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dnDContext, EditorSettings eds) {
		super(editor, viewDndLayer, viewBarTools, dnDContext, eds);
	}

	/**
	 * An empty body here means the base class's layout bar setup does not run for this controller.
	 */
	@Override
	protected void initLayoutDnDBar(final Context context, final UIS_Editor editor, Bitmap bmpTitleAreaImage, Bitmap bmpTitleTextbox) {
	}

	@Override
	protected int getResIdTitleBackgrounds() {
		return R.string.pb_button_colorscheme;
	}
	
	/**
	 * Each tool bar type maps to its own filter. Layouts and Backgrounds both select the group's
	 * plane types that are both CUT and FULL, and any bar type not listed throws
	 * UnsupportedOperationException.
	 */
	@Override
	protected ISelectionFilter getSelectionFilter(Class<? extends ViewBarTools.ToolType> barType, GroupId grpId, Transferable transferable) {
		if (barType == TT_FilePicker.class) {
			return new SelectionFilterArea(AreaType.Image);
		} else if (barType == TT_Layouts.class) {
			return new SelectionFilterPlane(getData().getGroup(grpId).filterPlaneTypes(new Predicate<PlaneType>() {
				@Override
				public boolean apply(PlaneType v) {
					return v.is(PlaneCategory.CUT) && v.is(PlaneCategory.FULL);
				}
			}).toArray(new PlaneType[0]));
		} else if (barType == TT_Backgrounds.class) {
			return new SelectionFilterPlane(getData().getGroup(grpId).filterPlaneTypes(new Predicate<PlaneType>() {
				@Override
				public boolean apply(PlaneType v) {
					return v.is(PlaneCategory.CUT) && v.is(PlaneCategory.FULL);
				}
			}).toArray(new PlaneType[0]));
		} else if (barType == TT_Texts.class) {
			return new SelectionFilterArea(AreaType.Html);
		} else if (barType == TT_Effects.class) {
			// Effects act only on image areas, and setIsEmptyPlaceholderAllowed(false) excludes
			// image areas that are still empty placeholders.
			return new SelectionFilterArea(AreaType.Image).setIsEmptyPlaceholderAllowed(false);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * An empty override, so the base background bar initialisation is skipped.
	 */
	@Override
	protected void initBackgroundDnDBar(final Context context) {
	}

	@Override
	protected AbsAdapterBackgrounds createAdapterBackground() {
		// The cast requires the base class to return an AdapterBackgrounds; any other adapter type
		// raises ClassCastException here.
		AdapterBackgrounds adapter = (AdapterBackgrounds) super.createAdapterBackground();

		// An empty model, so the background adapter lists no entries.
		adapter.setModel(new ArrayList<>());

		return adapter;
	}

	/**
	 * Counts the areas in the group's user subgroup that have an AreaImage abstraction. For
	 * example, 5 sorted areas of which 3 are images give the list [3]. A null area list or a count
	 * of 0 defers to the superclass result.
	 */
	@Override
	public List<Integer> getCountAreaImage(GroupId grpId) {
		List<Area> areas = ((ProjectDocument) mEditor.getProject().getModel().get()).getGroup(grpId).getSubGroup(SubGroupId.USER()).getSortedAreas();

		if (areas == null) {
			return super.getCountAreaImage(grpId);
		}

		int count = 0;

		for (Area area : areas) {
			if (!area.hasAbstraction(AreaImage.class)) {
				continue;
			}
			count++;
		}

		if (count > 0) {
			List<Integer> l = new ArrayList<>();
			l.add(count);
			return l;
		} else {
			return super.getCountAreaImage(grpId);
		}
	}
}
