package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.print_creative;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.poster.BarControllerPoster;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;

/**
 * The bars of a print creative: each print is one page, as that of a poster.
 */
public class BarControllerPrintCreative extends BarControllerPoster {

	public BarControllerPrintCreative(UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dndContext, EditorSettings es) {
		super(editor, viewDndLayer, viewBarTools, dndContext, es);
	}
}
