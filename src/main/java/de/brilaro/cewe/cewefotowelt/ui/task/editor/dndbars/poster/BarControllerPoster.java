package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.poster;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterPlane;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

/**
 * The bars of a one-page product (poster; photo screen and wall decoration use it too): photos
 * and effects go onto image areas, texts onto text areas, layouts and backgrounds onto the full
 * cut plane.
 */
public class BarControllerPoster extends AbsBarController {

	public BarControllerPoster(UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dndContext, EditorSettings es) {
		super(editor, viewDndLayer, viewBarTools, dndContext, es);
		mEditor = editor;
	}

	@Override
	protected ISelectionFilter getSelectionFilter(Class<? extends ViewBarTools.ToolType> barType, GroupId grpId, Transferable transferable) {
		if (barType == TT_FilePicker.class) {
			return new SelectionFilterArea(AreaType.Image);
		} else if (barType == TT_Layouts.class || barType == TT_Backgrounds.class) {
			return new SelectionFilterPlane(getData().getGroup(grpId)
					.filterPlaneTypes(t -> t.is(PlaneCategory.CUT) && t.is(PlaneCategory.FULL)).toArray(new PlaneType[0]));
		} else if (barType == TT_Texts.class) {
			return new SelectionFilterArea(AreaType.Html);
		} else if (barType == TT_Effects.class) {
			// Effects need a real image, so empty placeholders are not selectable.
			return new SelectionFilterArea(AreaType.Image).setIsEmptyPlaceholderAllowed(false);
		}
		throw new UnsupportedOperationException();
	}
}
