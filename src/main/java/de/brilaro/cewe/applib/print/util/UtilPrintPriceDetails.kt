/*
 * Builds the price summary for a prints project from article summaries, taken either per actual
 * print or as one summary for a uniform setting. A shared private step turns them into a
 * PriceDetails: a styled per-article history, a photos/copies caption and, unless prices are
 * configured hidden, a formatted total with a disclaimer.
 */
package de.brilaro.cewe.applib.print.util

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.model.PriceDetails
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UtilArticleSummaries
import de.brilaro.cewe.applib.print.R
import de.brilaro.cewe.applib.print.model.PrintType
import de.brilaro.cewe.applib.print.ui.task.b_listprints.util.UtilArticleSummariesDfm
import de.brilaro.cewe.applib.print.ui.task.b_listprints.util.UtilArticleSummariesXtci
import de.brilaro.cewe.prints.CWProjectAbstractPrints
import de.brilaro.cewe.prints.CWProjectXTCIPrints
import de.brilaro.cewe.xtci.enums.DeliveryType
import de.brilaro.core.i18n.Money

object UtilPrintPriceDetails {

  @JvmStatic
  fun fromPrints(context: Context, project: CWProjectAbstractPrints): PriceDetails {

    // XTCI projects use their own summary helper; every other prints project goes through the DFM
    // helper.
    val articleSummaries = if (project is CWProjectXTCIPrints) {
      UtilArticleSummariesXtci.getArticleSummaries(context, project)
    } else {
      UtilArticleSummariesDfm.getArticleSummaries(context, project)
    }

    return fromArticleSummaries(
      context = context,
      nPhotos = project.prints.size,
      articleSummaries = articleSummaries
    )
  }

  @JvmStatic
  fun fromSettingsForAllPrints(
      context: Context,
      printType: PrintType,
      quantity: Int,
      project: CWProjectAbstractPrints,
  ): PriceDetails {
    val nPhotos = project.prints.size
    // One summary covers every print at the chosen setting, e.g. 12 prints at quantity 3 give a
    // single summary for 36 copies.
    val totalQuantity = nPhotos * quantity
    var articleSummaries: List<ModelArticleSummary>

    if (project is CWProjectXTCIPrints) {
      articleSummaries = listOf(
          UtilArticleSummariesXtci.getArticleSummary(context, printType, totalQuantity)
      )
    } else {
      articleSummaries = listOf(
          UtilArticleSummariesDfm.getArticleSummary(context, printType, totalQuantity, project)
      )
    }

    return fromArticleSummaries(
      context = context,
      nPhotos = nPhotos,
      articleSummaries = articleSummaries
    )
  }

  @JvmStatic
  private fun fromArticleSummaries(
      context: Context,
      nPhotos: Int,
      articleSummaries: List<ModelArticleSummary>
  ): PriceDetails {

    // Total copies across all summaries, compared with nPhotos below to choose the caption.
    val totalQuantity = articleSummaries.sumOf { it.quantity }

    // With hidden prices this list stays empty, which later selects the branch with an empty price
    // and disclaimer.
    val priceWithQuantityList = if (AbsApplicationCewe.getMConfiguration(context).photoworldConfiguration.arePricesHidden()) {
      emptyList()
    } else {
      articleSummaries.flatMap { it.priceWithQuantities }
    }

    // Each summary adds a bold title line with its quantity and product name, then one line per
    // price entry.
    val historyNo = SpannableStringBuilder()
    articleSummaries.forEach {
      val boldSpan = StyleSpan(Typeface.BOLD)
      val start = historyNo.length
      historyNo.append(context.getString(
          R.string.price_details_titles,
          it.quantity,
          UtilPrintInfo.getProductName(context, PrintType.fromArticleId(context, it.articleId))
      ))

      historyNo.append('\n')
      // The bold span runs from the title start through its trailing newline, so only the title
      // line is bold.
      historyNo.setSpan(boldSpan, start, historyNo.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

      it.priceWithQuantities.forEach {
        historyNo.append(UtilArticleSummaries.getPriceText(context, it))
        historyNo.append('\n')
      }
      // The identity check against the last summary puts a blank line between article blocks but
      // none after the final one.
      if (it !== articleSummaries.last()) {
        historyNo.append('\n')
      }
    }

    val history = SpannedString(historyNo)

    // Example: 3 photos at quantity 2 give totalQuantity 6, so the photos text is followed by ", "
    // and the copies text; 3 photos at quantity 1 give 3, so only the copies text is used.
    var fotoXCopiesX = context.resources.getQuantityString(R.plurals.foto_x, nPhotos,nPhotos)
    val x_copies_x = context.resources.getQuantityString(R.plurals.copies_x_capital_letter,totalQuantity,totalQuantity)
    if(totalQuantity != nPhotos){
      fotoXCopiesX += ", " + x_copies_x
    }else{
      fotoXCopiesX = x_copies_x
    }

    // With no price entries, the price and disclaimer are empty strings and the caption has no
    // total line.
    val returnDetails = if (priceWithQuantityList.isEmpty()) {
      PriceDetails(
          history = history,
          price = "",
          priceDisclaimer = "",
          quantityCopies = fotoXCopiesX
      )
    } else {
      // The first entry's currency is used for the whole total.
      val currency = priceWithQuantityList.first().currency

      // Entries without a price count as 0; e.g. prices 29 and 49 with quantities 10 and 5 sum to
      // 535.
      val sumOfPrices = priceWithQuantityList.sumOf {
        (it.price?.price ?: 0) * it.quantity
      }
      val totalPrice = Money.moneyOf(currency, sumOfPrices.toLong())

      val priceFormatted = Formatter.formatMoney(context, totalPrice, Asterisks.LEVEL_ONE)

      val priceDisclaimerType = run {
        // Only the first entry decides: a match with the on-site id gives the checkout disclaimer,
        // anything else the normal one, and a missing price falls back to mail order.
        when (priceWithQuantityList.first().price?.deliveryType ?: DeliveryType.MAIL_ORDER) {
          DeliveryType.ON_SITE.id -> PriceDisclaimer.DisclaimerType.CHECKOUT
          else -> PriceDisclaimer.DisclaimerType.NORMAL
        }
      }
      val priceDisclaimer = PriceDisclaimer.getPriceDisclaimer(context, priceDisclaimerType, true)

      PriceDetails(
          history = history,
          price = priceFormatted,
          priceDisclaimer = priceDisclaimer,
          quantityCopies = fotoXCopiesX + "\n" + priceFormatted
      )
    }
    return returnDetails
  }
}
