/*
 * Fetches one order from the XTCI service and derives display values from it: a short localized
 * date, a status icon and texts via OrderStatusRes, a combined id and a position description. The
 * status lookups throw IllegalArgumentException when the status string matches no enum constant.
 */
@file:JvmName("UtilOrderInfoListKt")

package de.brilaro.cewe.applib.core.ui.task.order_status.util

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.xtci.CodeException
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList
import de.brilaro.dsError.UtilDSError
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Order id made of customer_id and lab_order_id, six digits each
 */
val ORDER_ID_PATTERN = """^([0-9]{6})-([0-9]{6})$""".toRegex()

/**
 * Returns the first order in the reply, or throws EntityNotFoundException when the reply holds
 * none.
 */
@Throws(CodeException::class, InterruptedException::class, EntityNotFoundException::class)
fun getXtciOrder(context: Context, orderId: String): OrderInfoList.Order = UtilDSError
    .handleErrors<OrderInfoList, Exception>(context) {
        val xtci = AbsApplicationCewe.getMXtciService(context).getXTCI().apply {
            // Connects only when the service is not already connected.
            if (!isConnected) connect()
        }
        xtci.getOrderInfo(orderId)
    }.orders.firstOrNull() ?: throw EntityNotFoundException("missing order")

fun OrderInfoList.Order.getFormattedDate(): String {
    // Parses the timestamp, which carries no zone, with the US locale, then formats it in the
    // default locale's short date style.
    val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(timestamp)
    return DateFormat.getDateInstance(DateFormat.SHORT).format(date)

}

@DrawableRes
fun OrderInfoList.Order.getStatusImageRes() = OrderStatusRes.valueOf(status).drawableRes

@StringRes
fun OrderInfoList.Order.getStatusTextRes() = OrderStatusRes.valueOf(status).textRes

@StringRes
fun OrderInfoList.Order.getOrderHistoryTextRes() = OrderStatusRes.valueOf(status).orderHistoryRes

/**
 * Zero-pads both parts to six digits, so 42 and 7 give 000042-000007, the form that
 * ORDER_ID_PATTERN matches.
 */
val OrderInfoList.Order.combinedOrderId: String get() = "%06d-%06d".format(customer_id, lab_order_id)

fun OrderInfoList.Position.getDescription(context: Context): String = title?.takeIf { it.isNotBlank() }
    ?: "${context.getString(R.string.order_status_error_unknown_article_number)}: $art_id"
