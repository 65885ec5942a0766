/*
 * Maps each order status name to a status icon, a short status label and the wording used in the
 * order history. Orders are matched to these constants by name through valueOf, so every constant
 * must spell the status string exactly, and a status string with no matching constant throws
 * IllegalArgumentException. The constants carry no behaviour of their own; callers read the three
 * resource fields directly.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status.util

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.cewe.applib.core.R

internal enum class OrderStatusRes(
    @DrawableRes val drawableRes: Int,
    @StringRes val textRes: Int,
    @StringRes val orderHistoryRes: Int
) {
    SUBMITTED(
        drawableRes = R.drawable.ic_orderstatus_uploaded,
        textRes = R.string.order_status_uploaded,
        orderHistoryRes = R.string.order_history_order_status_uploaded
    ),
    TRANSFERRED(
        drawableRes = R.drawable.ic_orderstatus_inprogress,
        textRes = R.string.order_status_processing,
        orderHistoryRes = R.string.order_history_order_status_processing
    ),
    CANCELLED(
        drawableRes = R.drawable.ic_orderstatus_query,
        textRes = R.string.order_status_dropped,
        orderHistoryRes = R.string.order_history_order_status_dropped
    ),
    SHIPPED(
        drawableRes = R.drawable.ic_orderstatus_shipped,
        textRes = R.string.order_status_shipped,
        orderHistoryRes = R.string.order_history_order_status_shipped
    ),
    DELIVERED(
        drawableRes = R.drawable.ic_orderstatus_store,
        textRes = R.string.order_status_store,
        orderHistoryRes = R.string.order_history_order_status_store,
    ),
    PICKED_UP(
        drawableRes = R.drawable.ic_orderstatus_ok,
        textRes = R.string.order_status_ok,
        orderHistoryRes = R.string.order_history_order_status_ok,
    );
}
