/*
 * Calendar variant of the textbox adapter: it hands the editor to the base adapter, then runs
 * setupFonts on construction.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.adapter;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTextboxes;

public class AdapterCalendarTextboxes extends AdapterTextboxes
{
	public AdapterCalendarTextboxes(UIS_Editor uis, String styleId)
	{
		super(uis);

		setupFonts();
	}
}
