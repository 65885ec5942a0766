/*
 * Computes prices for gift articles from the article provider in the app's resources.
 * getCategoryFromPrice walks a category tree through findLowestMoney and formats the cheapest base
 * price it finds. getPriceDetails lists an article's base price and, when the design has a
 * matching design-content addon, that addon's price, then sums them into a formatted total with a
 * price disclaimer. The other two methods read the gift data's article ids and fetch an article's
 * design dependencies.
 */
package de.brilaro.applib_giftshop

import android.content.Context

import de.obberix.dlp.model.Design
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.UtilArticles
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.resources.DesignDefinition
import de.brilaro.cewe.xtci.model.Article
import de.brilaro.cewe.xtci.model.shop_system.Category
import de.brilaro.core.i18n.Money

object UtilGiftShop {



    /**
     * Returns the formatted lowest base price of the articles within the given [category],
     * or an empty string if no price was found.
     */
    @JvmStatic
    fun getCategoryFromPrice(context : Context, category: Category) : String{
        var cheapestPrice : Money? = null
        // Starting from null means the result stays null only when no product is reachable
        // anywhere in the tree.
        cheapestPrice = findLowestMoney(context, category, cheapestPrice)
        if (cheapestPrice == null) {
            return ""
        } else {
            return Formatter.formatMoneyOf(context, cheapestPrice, Asterisks.LEVEL_ONE, false, true)
        }
    }

    /**
     * Depth-first search over cat.items. A product adds its article base price, a subcategory is
     * searched recursively, and an item with neither is skipped. The running minimum is passed
     * into each recursion, so a subcategory never returns more than it received. Prices compare by
     * value only. Example: items priced 5 and 3 plus a subcategory holding 4 give 3.
     */
    private fun  findLowestMoney(context: Context, cat : Category, currentCheapestMoneyArg : Money?) : Money?{
        var currentCheapestMoney : Money? = null

        if (currentCheapestMoneyArg != null) {
            currentCheapestMoney = currentCheapestMoneyArg
        }

        for (item in cat.items) {

            currentCheapestMoney = if(item.product != null){
                //search for prices of that product
                val price : Money = AbsApplicationCewe.getCeweResources(context).articleProvider.getArticleBasePrice(item.product.articleId)
                // Only a strictly lower value replaces the current price, so on a tie the earlier
                // price is kept.
                if(currentCheapestMoney == null || price.value < currentCheapestMoney!!.value){
                    price
                }
                else{currentCheapestMoney}

            }
            else if(item.category != null){
                //lookup for a product within the category items
                val lowestPrice = findLowestMoney(context, item.category, currentCheapestMoney)
                // A null here means neither the subcategory nor any earlier item had a price.
                if(lowestPrice != null){
                    if(currentCheapestMoney == null || lowestPrice.value < currentCheapestMoney!!.value){
                        lowestPrice
                    }
                    else{currentCheapestMoney}
                }
                else{currentCheapestMoney}
            }
            else{currentCheapestMoney}
        }
        return currentCheapestMoney
    }


    /**
     * Adds one line for the base price and at most one for the design addon, each with quantity 1,
     * and sums them. Example: a base of 1000 and an addon of 200 give two lines and a total of
     * 1200. The flag picks formatMoney over formatMoneyOf for the total. The article name serves
     * as both the title and the end note.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun getPriceDetails(context: Context, articleId: Int, design: Design?, doHidePriceDisclaimerAsterisk: Boolean) : QuantitativePriceDetails {
        val provider : ArticleProvider = UtilArticles.getArticleProvider(context)
        val priceDetails = arrayListOf<QuantitativePriceDetails.PriceWithQuantity>()
        // Starts at zero in the provider's currency, so every added price shares that currency.
        var absolutePrice = Money.moneyOf(provider.currency, 0L)

        // add base price
        val basePrice: Money = provider.getArticleBasePrice(articleId)
        val baseLabel = context.getString(R.string.pl_baseprice)
        val baseText = Formatter.formatMoney(context, basePrice)
        priceDetails.add(QuantitativePriceDetails.PriceWithQuantity(1, baseLabel, baseText))
        absolutePrice = absolutePrice.add(basePrice)

        // add price of the design
        val article = provider.getArticleById(articleId)
        if (design != null) {
            val designPriceClass = design.priceClass
            if (designPriceClass != null) {
                // The design's price class is matched against the product class of the article's
                // DesignContent addons. The first match wins, and its first base price is used.
                val theAddon = provider.getAddOnsByArticle(article.id, AddonCategory.DesignContent)
                        .find { designPriceClass == it.productClass }
                if (theAddon != null) {
                    val addonPrice = Money.moneyOf(provider.currency, theAddon!!.basePrices.prices[0].price.toLong())
                    val addonLabel = theAddon.name
                    val addonText = Formatter.formatMoney(context, addonPrice)
                    priceDetails.add(QuantitativePriceDetails.PriceWithQuantity(1, addonLabel, addonText))
                    absolutePrice = absolutePrice.add(addonPrice)
                }
            }
        }

        // finally add the overall price
        val theDiscountedPrice = absolutePrice
        val theText = if (doHidePriceDisclaimerAsterisk) {
            Formatter.formatMoney(context, theDiscountedPrice, Asterisks.LEVEL_ONE)
        } else {
            Formatter.formatMoneyOf(context, theDiscountedPrice, Asterisks.LEVEL_ONE)
        }

        val endNote = article.name
        val articleName = article.name
        val articleEditorName = article.editorName
        val disclaimer = PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
        return QuantitativePriceDetails(articleName, endNote, articleEditorName, priceDetails, theText, disclaimer)
    }


    /**
     * Returns the list of supported [Article] ids.
     *
     * @return The list of supported [Article] ids.
     */
    @JvmStatic
    fun getSupportedArticles(context: Context): List<Int> {
        // Returns an empty list while the gift data's currentData is null.
        return AbsApplicationCewe.getCeweResources(context).giftDataProvider.currentData?.articleIds ?: emptyList()
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun downloadRequirements(context: Context, articleId: Int) {
        // Declared to throw InterruptedException, so callers must handle interruption while the
        // design and its dependencies are provided.
        val dlcManager = AbsApplicationCewe.getCWMResources(context).factory.dlcManager

        DesignDefinition.provideWithDependencies(dlcManager, articleId)
    }
}
