/*
 * Turns prices, durations and delivery or shipment choices into display strings built from the
 * app's string resources. Every formatMoney variant passes into one internal formatter. It checks
 * the configuration for hidden prices, renders the hundredths value with the localized decimal
 * mark, and fills a price template with the value, the currency and an asterisk marker. One
 * asterisk lookup is shared by price formatting and plain-string formatting. The delivery and
 * shipment formatters log any exception and fall back to an empty string.
 */
package de.brilaro.cewe.applib.core.ui

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.modules.CWMConfiguration
import de.brilaro.cewe.resources.CWResources
import de.brilaro.cewe.xtci.enums.DeliveryType
import de.brilaro.cewe.xtci.enums.ShipmentMethod
import de.brilaro.core.i18n.Money
import de.brilaro.core.lang.NotYetImplementedException
import de.brilaro.core.log.Log
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

object Formatter {

    @JvmStatic
    fun formatString(context: Context, s: String, asterix: Asterisks): String {
        val asterisks: String = getAsterisk(context, asterix)
        // An empty marker, as for LEVEL_NONE, leaves the text unchanged; otherwise the marker is
        // prepended with one separating space.
        return if (asterisks.length == 0) { s } else "$asterisks $s"
    
    }

    @JvmStatic
    fun formatString(context: Context, stringRes: Int, asterix: Asterisks): String {
        val string = context.getString(stringRes)
        return formatString(context, string, asterix)
    }

    private fun getAsterisk(context: Context, asterix: Asterisks): String = when(asterix) {
        Asterisks.LEVEL_NONE -> ""
        Asterisks.LEVEL_ONE -> context.getString(R.string.c_price_asterisk_1)
        Asterisks.LEVEL_TWO -> context.getString(R.string.c_price_asterisk_2)
        Asterisks.LEVEL_THREE -> context.getString(R.string.c_price_asterisk_3)
        Asterisks.LEVEL_FOUR -> context.getString(R.string.c_price_asterisk_4)
    }

    private fun formatMoneyInternal(context: Context, money: Money, asterix: Asterisks, showPlusSign: Boolean, boldPrice: Boolean, priceStringRes: Int): String {
        val serviceProviderProgram: CWMConfiguration = AbsApplicationCewe.getInstance(context).getCEWEModuleManager().getModule(CWMConfiguration::class.java)
        // When prices are hidden, every formatMoney variant returns an empty string before any
        // formatting is done.
        if (serviceProviderProgram.getPhotoworldConfiguration().arePricesHidden()) {
            return ""
        }

        val decimalMark = context.getString(R.string.c_price_decimalmark)
        var value = money.formatValue(decimalMark)

        if (showPlusSign) {
            // The plus sign is added before bolding, so it ends up inside the bold tag.
            value = "+$value"
        }

        // A money without a currency shows a question mark in place of the symbol.
        var currency = money.currency?.symbol ?: "?"

        val asterisks = getAsterisk(context, asterix)

        if (boldPrice) {
            // The b tags make the result HTML markup, so it must be rendered as HTML for the bold
            // to appear.
            value = String.format("<b>%s</b>", value)
            currency = String.format("<b>%s</b>", currency)
        }

        // Value, currency and asterisk marker are passed as the first, second and third format
        // arguments of the chosen template.
        return context.getString(priceStringRes, value, currency, asterisks)
    }


    @JvmStatic
    @JvmOverloads
    fun formatMoney(context: Context, money: Money, asterix: Asterisks = Asterisks.LEVEL_NONE,
                    showPlusSign: Boolean = false, boldPrice: Boolean = false): String {
        return formatMoneyInternal(context, money, asterix, showPlusSign, boldPrice, R.string.c_price_string)
    }

    @JvmStatic
    @JvmOverloads
    fun formatMoneyOf(context: Context, money: Money, asterix: Asterisks = Asterisks.LEVEL_NONE,
                    showPlusSign: Boolean = false, boldPrice: Boolean = false): String {
        return formatMoneyInternal(context, money, asterix, showPlusSign, boldPrice, R.string.c_price_of_string)
    }

    @JvmStatic
    @JvmOverloads
    fun formatMoneyCapitalizedOf(context: Context, money: Money, asterix: Asterisks = Asterisks.LEVEL_NONE,
                      showPlusSign: Boolean = false, boldPrice: Boolean = false): String {
        return formatMoneyOf(context, money, asterix, showPlusSign, boldPrice).capitalize()
    }

    // Rounded amount in whole units, without decimal places
    fun Money.formatValueUserObfuscated(): String {
        // Rounding is done on the absolute amount and the sign is prepended from value, so
        // negative and positive amounts round the same way.
        val subunits = Math.abs(toDouble()) / subunit.divisor
        val r = subunits.roundToLong()
        return (if (value < 0) "-" else "") + r
    }

    fun formatValueWithDot(money: Money): String {
        // Unlike the formatMoney variants, this ignores the hidden-prices setting and adds no
        // currency or asterisk.
        return money.formatValue(".")
    }

    // value is stored in hundredths
    private fun Money.formatValue(decimalMark: String): String {
        val left = value / 100
        val right = Math.abs(value % 100)
        // Example: 1234 gives left 12 and right 34, so "12,34" with a comma mark. For -150, left
        // is -1 and carries the sign, giving "-1.50". For -5, left is 0 and loses the sign, so it
        // is added here, giving "-0.05". Remainders below 10 are zero-padded.
        val sign = if (value < 0 && left == 0L) "-" else ""
        return sign + left.toString() +  decimalMark + if (right < 10) "0$right" else "" + right
    }

    @JvmStatic
    fun formatMilliSecondsToReadableTime(milliseconds: Long): String {
        // Example: 3,725,000 ms is 1 hour, 62-60=2 minutes and 3725-3720=5 seconds, giving
        // "01:02:05". Under an hour, 125,000 ms gives "02:05".
        return if (TimeUnit.MILLISECONDS.toHours(milliseconds) > 0) {
            String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
            )
        } else {
            String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
            )
        }
    }

    @JvmStatic
    fun formatDeliveryType(context: Context, resources: CWResources, deliveryType: DeliveryType): String {
        try {
            // Any other delivery type throws and is caught below, so callers receive an empty
            // string rather than an exception.
            return when (deliveryType) {
                DeliveryType.ON_SITE, DeliveryType.POINT_OF_SALES -> {
                    val format = context.getString(R.string.delivery_format_point_of_sales)
                    String.format(format, resources.serviceProvider.keyaccountName)
                }
                DeliveryType.MAIL_ORDER -> context.getString(R.string.delivery_format_mail_oder)
                else -> throw NotYetImplementedException("NOT )IMPLEMENTED(")
            }

        } catch (e: Exception) {
            Log.e(Formatter::class.java, e)
            return ""
        }

    }

    @JvmStatic
    fun formatShipmentMethod(context: Context, resources: CWResources, shipmentMethod: ShipmentMethod): String {
        try {
            return when (shipmentMethod) {
                // Standard delivery reuses the mail-order label; every other method takes its name
                // from the article provider.
                ShipmentMethod.STANDARD_DELIVERY -> context.getString(R.string.delivery_format_mail_oder)
                else -> resources.articleProvider.getNameForShipmentMethod(shipmentMethod)

            }

        } catch (e: Exception) {
            Log.e(Formatter::class.java, e)
            return ""
        }

    }

}
