/*
 * Adds calendar-specific entries to the base layout filter list: a page-type filter chosen by
 * whether the current group is the cover, and a style filter set to the calendar's design id.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.dndbars;

import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutFilterLayoutFilterDataProviderBase;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

public class LayoutFilterDataProviderCalendar extends LayoutFilterLayoutFilterDataProviderBase {
	public LayoutFilterDataProviderCalendar(BarControllerCalendar absBarController) {
		super(absBarController);
	}

	
	@Override
	public List<LayoutProvider.Filter> createBaseFilter() {
		
		List<LayoutProvider.Filter> lst = super.createBaseFilter();
		
		// The Cover group adds the "fullcover" page type, and every other group adds "normalpage".
		if (absBarController.getPrjGrpId() == GroupId.Cover) {
			lst.add(new LayoutProvider.Filter(FilterEnum.PageType, "fullcover"));
		} else {
			lst.add(new LayoutProvider.Filter(FilterEnum.PageType, "normalpage"));
		}

		// The style filter takes the design id from the calendar settings, so the project model
		// must be present and be a ProjectDocumentCalendar.
		lst.add(new LayoutProvider.Filter(FilterEnum.Style, ((ProjectDocumentCalendar)(absBarController.getEditor().getProject().getModel().get())).getSettings().getDesignId()));
		
		return lst;
	}	

}
