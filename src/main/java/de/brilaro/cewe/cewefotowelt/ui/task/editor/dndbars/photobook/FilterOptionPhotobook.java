package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.FilterOption;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.core.log.Log;

import java.util.List;

/**
 * The layouts of one design style: the layout collections its templates need in the book's
 * orientation.
 */
public class FilterOptionPhotobook implements FilterOption {
	private final BarControllerPhotobook mBarController;
	private final String mDisplayName;
	private final String mDesignName;
	private String[] mLayoutCollections;

	public FilterOptionPhotobook(BarControllerPhotobook barController, String displayName, String designName, String[] layoutCollections) {
		mBarController = barController;
		mDisplayName = displayName;
		mDesignName = designName;
		mLayoutCollections = layoutCollections;
	}

	public void setLayoutCollections(String[] layoutCollections) {
		mLayoutCollections = layoutCollections;
	}

	/**
	 * @return the layout collections of the design style for the orientation of the edited book,
	 * or null (all collections) where the orientation cannot be told
	 */
	public String[] getLayoutCollectionsForCurrentPage(String designName) throws DLCManager.DLCManagerException, InterruptedException {
		CWResourcesFactory factory = mBarController.getEditor().getCEWE().getModule(CWMResources.class).getFactory();
		ProjectDocumentBook book = (ProjectDocumentBook) mBarController.getEditor().getProject().getModel().get();
		try {
			return factory.getDlcManager().getDesignStyle(designName).gatherRequiredLayoutCollections(PageProperties.getOrientationEnum(factory, book));
		} catch (ApplicationException e) {
			Log.e(getClass(), e);
			return null;
		}
	}

	@Override
	public String[] getLayoutCollections() {
		return mLayoutCollections;
	}

	@Override
	public void addAdditionalFilters(List<LayoutProvider.Filter> filters) {
	}

	/**
	 * Never equal: the bar's layouts also depend on the page (cover or normal page, its photos), which
	 * the option does not hold, so LayoutCtl.setCurrent loads them again after each group change
	 * (and ends the bar's loading state, which loadLayouts set for the redefined option).
	 */
	@Override
	public boolean equals(FilterOption other) {
		return false;
	}

	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public boolean needsRedefineAfterGroupChange() {
		return true;
	}

	@Override
	public FilterOption redefineAfterGroupChange() throws InterruptedException {
		FilterOptionPhotobook option = mBarController.getFilterOptionForCurrentPage(mDesignName);
		return option != null ? option : this;
	}
}
