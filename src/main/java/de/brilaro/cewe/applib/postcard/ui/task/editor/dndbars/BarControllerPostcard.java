package de.brilaro.cewe.applib.postcard.ui.task.editor.dndbars;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.poster.BarControllerPoster;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;

/**
 * The bars of the postcard editor: those of a one-page product, for the side that is shown (the
 * address itself is set through the address menu bar).
 */
public class BarControllerPostcard extends BarControllerPoster {

	public BarControllerPostcard(UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dndContext, EditorSettings es) {
		super(editor, viewDndLayer, viewBarTools, dndContext, es);
	}
}
