/*
 * Builds the price block for a design card from three parts. The add-on price for the article and
 * design category is turned from HTML into plain text. A normal price disclaimer is fetched, and
 * the article title is set in bold. The three parts are packed into one PriceDetails value.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan

import de.brilaro.cewe.applib.core.ui.model.PriceDetails
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.utils.CustomTagHandler
import de.brilaro.cewe.applib.core.utils.DesignCategory
import de.brilaro.cewe.applib.core.utils.WDYHtml
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.UtilCard

object UtilPriceDetailsCard {
    fun getPriceDetails(
            context: Context,
            article: Int,
            category: DesignCategory
    ): PriceDetails {
        // The HTML is parsed only to remove markup, because toString() drops any spans, so the
        // subtitle carries no styling.
        val priceSubTitle =
                WDYHtml.fromHtml(
                        UtilCard.getDesignCategoryAddonPrice(
                                context,
                                category,
                                article
                        ),
                        Html.FROM_HTML_MODE_COMPACT,
                        null,
                        CustomTagHandler()
                ).toString()
        val disclaimer =
                PriceDisclaimer.getPriceDisclaimer(
                        context,
                        PriceDisclaimer.DisclaimerType.NORMAL,
                        true
                )

        val title = SpannableStringBuilder()
        // start is always 0 here because the builder is still empty, so the bold span covers
        // exactly the appended title.
        val start = title.length
        title.append(
                ProjectSpecifics.getArticleTitle(
                        context,
                        article
                )
        )
        title.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                title.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // SpannedString makes an immutable copy, so later changes to the builder cannot alter the
        // returned title.
        return PriceDetails(SpannedString(title), priceSubTitle, disclaimer)
    }
}
