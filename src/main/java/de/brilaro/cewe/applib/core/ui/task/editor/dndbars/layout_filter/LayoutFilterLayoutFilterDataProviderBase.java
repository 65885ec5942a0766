/*
 * Gives LayoutCtl a basic filter setup: one default option without collections or extra filters, a
 * base filter on the project's article type, the first option as preselection, and
 * COUNT_ALL_COUNTS as the extra photo count. The layout provider is looked up again from the
 * editor's resources module on every call.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayoutFilterLayoutFilterDataProviderBase implements LayoutFilterDataProvider {
    protected AbsBarController absBarController;

    public LayoutFilterLayoutFilterDataProviderBase(AbsBarController absBarController) {
        this.absBarController = absBarController;
    }

    @Override
    public LayoutProvider getLayoutProvider() {
        return absBarController.getEditor().getController().getCEWE().getModule(CWMResources.class).getFactory().getLayoutProvider();
    }

    @Override
    public List<FilterOption> getOptions() throws InterruptedException {
        FilterOption filterOption = new FilterOption() {
            LayoutProvider.LayoutFilterRef filterRef = getLayoutProvider().loadLayoutFilters();

            @Override
            public String[] getLayoutCollections() {
                // A single null entry is what LayoutCtl passes to loadLayoutFilters for this
                // option.
                return new String[]{null};
            }

            @Override
            public void addAdditionalFilters(List<LayoutProvider.Filter> filterList) {

            }

            @Override
            public boolean equals(FilterOption other) {
                // Never equal, so LayoutCtl.setCurrent reapplies this option even when option and
                // count are unchanged.
                return false;
            }

            @Override
            public String getDisplayName() {
                return "default";
            }

            @Override
            public boolean needsRedefineAfterGroupChange() {
                return false;
            }

            @Override
            public FilterOption redefineAfterGroupChange() {
                return this;
            }
        };
        // The list holds the same option twice, so getPreSelectedOption and LayoutCtl's fallback
        // to index 0 both return it.
        return Arrays.asList(filterOption, filterOption);

    }

    @Override
    public List<LayoutProvider.Filter> createBaseFilter() {
        try {
            // If the article lookup throws EntityNotFoundException, the error is logged and an
            // empty base filter is returned, so no product filter applies.
            int id = absBarController.getEditor().getProject().getModel().get().getArticleIdAsInt();
            Article article = absBarController.getEditor().getCEWE().getModule(de.brilaro.cewe.resources.module.CWMResources.class).getFactory().getArticleProvider().getArticleById(id);
            ArrayList<LayoutProvider.Filter> filters = new ArrayList<LayoutProvider.Filter>();
            final LayoutProvider.Filter articleFilter = new LayoutProvider.Filter(FilterEnum.Product, article.getType());
            filters.add(articleFilter);
            return filters;

        } catch (EntityNotFoundException e) {
            Log.e(getClass(), e);
            return new ArrayList<>();
        }
    }

    @Override
    public FilterOption getPreSelectedOption(List<FilterOption> fromList) throws InterruptedException {
        return fromList.isEmpty() ? null : fromList.get(0);
    }

    @Override
    public void addSpecialPhotocounts(FilterOption activeOption, List<Integer> availablePhotocounts) throws InterruptedException {
        // Inserts the all-counts entry at index 0 so it comes before the concrete counts.
        availablePhotocounts.add(0, LayoutCtl.COUNT_ALL_COUNTS);
    }

    @Override
    public String getDialogInfoString() {
        return null;
    }
}
