/*
 * Builds the ordered list of advent calendar designs offered for an article. It reads a design
 * whitelist from resources and keeps only those designs of the article's product type whose id is
 * on it, in the whitelist's order. Each kept design becomes display data with optional id and
 * price-class text lines and a production id.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent

import android.content.Context
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.xtci.EntityNotFoundException
import std.Err

object UtilStyleAdventCalendar {
    /**
     * Gets the DesignsOptions (priceCategory, DesignId, Description) that should be displayed.
     *
     * @return DesignsOptions
     */
    @JvmStatic
    @Throws(InterruptedException::class, Err.ErrException::class, EntityNotFoundException::class)
    fun getDesignDisplayData(
        context: Context,
        articleId: Int
    ): List<AdventCalendarDesignDisplayData> {
        val configuration = AbsApplicationCewe.getMConfiguration(context)
        val photoworldConfiguration = configuration.photoworldConfiguration
        val showDesignIds: Boolean = photoworldConfiguration.showDesignIds()
        val resources = AbsApplicationCewe.getCeweResources(context)
        val dlp = resources.dlcManager.dlp
        // Ids are compared as strings, so each designElementId is converted with toString before
        // matching against this list.
        val designIds = context.resources.getStringArray(R.array.style_whitelist_adventscalendar)
            .asList()
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        val productType = articleProvider.getArticleById(articleId).type
        val addOnList = articleProvider.getAddOnByArticle(articleId)
        // Designs missing from the whitelist are dropped, and the rest follow the whitelist's
        // order. For example, with a whitelist of "12" then "7", design 7 is placed after design
        // 12.
        val alldesigns = dlp.getAllDesigns(DLCManager.DLP.GetAllDesigns(productType))
            .filter { designIds.contains(it.designElementId.toString()) }
            .sortedBy { designIds.indexOf(it.designElementId.toString()) }
        val options =
            alldesigns.map { design ->
                val descriptionList: MutableList<String> =
                    ArrayList()
                // The id line appears only when the photoworld configuration asks for design ids,
                // and it is added before the price text.
                if (showDesignIds) {
                    descriptionList.add("DesignElementId: " + design.designElementId)
                }
                val priceClass = design.priceClass
                if (priceClass != null) {
                    descriptionList.add(
                        UtilProductInfo.getDesignInfoTextForPriceclass(
                            context,
                            articleProvider,
                            priceClass,
                            addOnList
                        )
                    )
                }
                // A design without a price class gets no price line, and its production id falls
                // back to "00".
                val productionID = design.priceClass ?: "00"
                AdventCalendarDesignDisplayData(
                    designElementId = design.designElementId.toString(),
                    descriptionLines = descriptionList,
                    productionID = productionID
                )
            }
        return options
    }
}
