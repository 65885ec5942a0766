package de.brilaro.cewe.applib.calendar.ui.task.util

import android.content.Context
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.calendar.ui.task.assistent.ModelStyleCalendar
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UtilStyleCalendar
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.UtilArticles
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.xtci.model.AddOn
import de.brilaro.core.i18n.Money

object UtilPriceDetailsCalendar {
    
    /**
     * @param articleId The id of the article for which we create the details
     * @param designElementId The id of the calendar project style for which we create the details
     * @return The details for the given Article and Calendar Style (or null if any of this could not be found)
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun getPriceDetails(context: Context, articleId: Int, designElementId: String): QuantitativePriceDetails? {
        // Returns null if no styles exist or none matches designElementId. Styles that are not
        // ModelStyleCalendar never match.
        val styleList = UtilStyleCalendar.getStyles(context, articleId) ?: return null
        val style = styleList.firstOrNull { (it as ModelStyleCalendar).designElementId == designElementId } as? ModelStyleCalendar ?: return null
        return getPriceDetails(context, articleId, style)
    }
    
    /**
     * @param articleId The id of the article for which we create the details
     * @param modelStyleCalendar The calendar project style for which we create the details
     * @return The details for the given Article and Calendar Style
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun getPriceDetails(context: Context, articleId: Int, modelStyleCalendar: ModelStyleCalendar): QuantitativePriceDetails {
        val articleProvider = UtilArticles.getArticleProvider(context)
        val priceDetails = mutableListOf<QuantitativePriceDetails.PriceWithQuantity>()
        // Starts the running total at zero in the provider's currency, so every added amount
        // shares one currency.
        var sum = Money.moneyOf(articleProvider.currency, 0L)
        
        val basePrice = articleProvider.getArticleBasePrice(articleId)
        priceDetails += QuantitativePriceDetails.PriceWithQuantity(1, context.getString(R.string.pl_baseprice), Formatter.formatMoney(context, basePrice))
        sum = sum.add(basePrice)
        
        val article = articleProvider.getArticleById(articleId)
        
        /* Check if the addon of the associated productClass is available and add its price to the details */
        val productClass = modelStyleCalendar.priceClass
        if (productClass != null) {
            // Only the first DesignContent add-on with the style's price class is charged. With no
            // price class or no match, the total is just the base price.
            val classAddon = articleProvider.getAddOnsByArticle(article.id, AddonCategory.DesignContent).firstOrNull { productClass == (it as AddOn).productClass }
            if (null != classAddon) {
                // Uses only the add-on's first base price entry.
                val addonPrice = Money.moneyOf(articleProvider.currency, classAddon.basePrices.prices[0].price.toLong())
                priceDetails += QuantitativePriceDetails.PriceWithQuantity(1, classAddon.name, Formatter.formatMoney(context, addonPrice))
                sum = sum.add(addonPrice)
            }
        }
        
        // The title and subtitle both use the article name. Only the total carries an asterisk,
        // pointing to the disclaimer.
        return QuantitativePriceDetails(
            title = article.name,
            subtitleFormat = article.name,
            subtitleEditorName = article.editorName,
            priceWithQuantities = priceDetails,
            totalPrice = Formatter.formatMoney(context, sum, Asterisks.LEVEL_ONE),
            disclaimer = PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
        )
    }
    
}
