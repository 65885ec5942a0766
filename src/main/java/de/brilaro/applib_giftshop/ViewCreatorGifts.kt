/*
 * Supplies the price-list views for gift articles, but every create method and the title return
 * null. Its only effect is in createFormatOrTypeView, which tells the given state to show the Gift
 * article category.
 */
package de.brilaro.applib_giftshop

import android.view.View

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState
import de.brilaro.cewe.resources.ArticleCategory

/**
 * View creator for the price list of gift articles.
 */
class ViewCreatorGifts : IViewCreator {

    override fun createCoverOrSizeView(state: PriceListState?, clickListener: View.OnClickListener?): View? {
        return null
    }

    override fun createFormatOrTypeView(state: PriceListState?, clickListener: View.OnClickListener?): View? {
        // Does nothing when state is null. The method returns null either way.
        state?.setArticleCategoryToShowInPriceList(ArticleCategory.Gift)
        return null
    }


    override fun createPaperView(state: PriceListState?, clickListener: View.OnClickListener?): View? {
        return null
    }

    override fun getTitleForState(state: PriceListState?): String? {
        return null
    }

    override fun createPriceListView(state: PriceListState?, clickListener: View.OnClickListener?): View? {
        return null
    }

}
