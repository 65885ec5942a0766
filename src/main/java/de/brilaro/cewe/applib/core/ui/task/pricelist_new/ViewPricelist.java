package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;

/**
 * Concrete price list view that adds only the choice of project-specific price list behaviour to
 * AbsViewPriceList; every constructor forwards unchanged to the superclass. The context and
 * attribute constructors let it be inflated from a layout, as the activity's price list is.
 */
public class ViewPricelist extends AbsViewPriceList {
    public ViewPricelist(Context pController, String pProductName, List<PriceListCategories> pCategories,
                         ArticleCategory pArticleCategory, CWProject resources, View... viewsToExcludeFromAccessibility) throws SwitchingException {
        super(pController, pProductName, pCategories, pArticleCategory, resources, viewsToExcludeFromAccessibility);
    }

    public ViewPricelist(Context pController, String pProductName, List<PriceListCategories> pCategories, ArticleCategory pArticleCategory, View... viewsToExcludeFromAccessibility) throws SwitchingException {
        super(pController, pProductName, pCategories, pArticleCategory, viewsToExcludeFromAccessibility);
    }

    public ViewPricelist(Context context) {
        super(context);
    }

    public ViewPricelist(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPricelist(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected IPriceListSpecifics getPriceListSpecifics() {
        return ProjectSpecifics.getPricelistSpecifics();
    }
}
