/*
 * Supplies the photo book's layout bar with options and base filters. When the book has a design
 * style, the only option is the bar controller's filter for the current page; otherwise the base
 * class's options are used. The base filter is extended with a page type taken from the current
 * group.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.FilterOption;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutFilterLayoutFilterDataProviderBase;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.Collections;
import java.util.List;

/**
 * Layout bar of the photo book: the layouts of the book's design style, for the cover or for
 * normal pages.
 */
public class LayoutFilterDataProviderPhotobook extends LayoutFilterLayoutFilterDataProviderBase {
	private final BarControllerPhotobook mBarController;

	public LayoutFilterDataProviderPhotobook(BarControllerPhotobook barController) {
		super(barController);
		mBarController = barController;
	}

	@Override
	public List<FilterOption> getOptions() throws InterruptedException {
		String designName = ((ProjectDocumentBook) mBarController.getEditor().getProject().getModel().get()).getDesignStyle();
		// A book without a design style skips the lookup and falls back to the base options.
		FilterOption option = designName != null ? mBarController.getFilterOptionForCurrentPage(designName) : null;
		// The controller may also return null for a named style, which falls back the same way.
		return option != null ? Collections.singletonList(option) : super.getOptions();
	}

	@Override
	public List<LayoutProvider.Filter> createBaseFilter() {
		List<LayoutProvider.Filter> lst = super.createBaseFilter();
		// The cover group filters for "fullcover"; every other group id filters for "normalpage".
		lst.add(new LayoutProvider.Filter(FilterEnum.PageType, GroupId.Cover.equals(mBarController.getPrjGrpId()) ? "fullcover" : "normalpage"));
		return lst;
	}
}
