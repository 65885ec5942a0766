/*
 * Shows the status of one order inside a LoadingFrame. applyOrderId fetches the order with
 * getXtciOrder on a background thread, then applyOrder fills the bound layout on the main thread
 * and switches the frame to it. Failures reach the caller's onError and then setError. mOrderId
 * and mTrackingLink keep the last request, so a swipe refresh repeats it and the action button
 * opens its tracking link.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.XtciorderstatusBinding
import de.brilaro.cewe.applib.core.databinding.XtciorderstatusPositionBinding
import de.brilaro.cewe.applib.core.ui.task.order_status.util.LastOrderFile
import de.brilaro.cewe.applib.core.ui.task.order_status.util.combinedOrderId
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getDescription
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getFormattedDate
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getStatusImageRes
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getStatusTextRes
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getXtciOrder
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList

class ViewXtciOrderStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LoadingFrame(context, attrs, defStyle) {

    /**
     * Inflated without a parent; the layout is only attached when applyOrder hands binding.root to
     * switchToView.
     */
    private val binding = XtciorderstatusBinding.inflate(LayoutInflater.from(context))
    private var mTrackingLink: String? = null
    private var mOrderId: String? = null

    init {
        // If no id has been set yet, the refresh fails with MissingOrderIdException, which ends in
        // setError.
        binding.xosSwipeRefresh.setOnRefreshListener {
            applyOrderId(mOrderId)
        }

        binding.xosActionButton.setOnClickListener {
            onClick_trackOrder()
        }
    }

    fun applyOrder(order: OrderInfoList.Order) {
        mOrderId = order.combinedOrderId
        setOrderInfoContent(order)
        switchToView(binding.root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }


    /**
     * The order is fetched off the main thread; both the result and any error are posted back to
     * the main thread.
     */
    fun applyOrderId(orderId: String?, onError: (Throwable) -> Unit = {}) {
        mOrderId = orderId
        this.getViewThreads().switchThread {
            try {
                orderId ?: throw MissingOrderIdException()
                val xtciOrder = getXtciOrder(context, orderId)
                this.getViewThreads().main {
                    applyOrder(xtciOrder)
                }
                // Runs only when getXtciOrder returned, so only ids that loaded are stored;
                // setPresetOrderId later reads this file as its last fallback.
                LastOrderFile.writeSuccessfulOrderToFile(context, mOrderId!!)
            } catch (t: Throwable) {
                this.getViewThreads().main {
                    onError(t)
                    setError(t)
                }
            }
        }
    }

    fun setError(t: Throwable?=null) {
        binding.xosSwipeRefresh.isRefreshing = false
        // An InterruptedException only stops the refresh spinner and keeps the previous content;
        // any other error resets the header and clears the rows.
        if (t !is InterruptedException) {
            binding.xosHeaderImage.setImageResource(R.drawable.ic_orderstatus_query)
            binding.xosHeaderTitle.setText(context.getString(R.string.order_status_unknown))
            binding.xosBodyPositions.removeAllViewsInLayout()
        }
    }

    fun setOrderInfoContent(order: OrderInfoList.Order) {

        this.mTrackingLink = order.tracking_link

        binding.xosSwipeRefresh.isRefreshing = false
        binding.xosHeaderImage.setImageResource(order.getStatusImageRes())
        binding.xosHeaderTitle.setText(context.getString(order.getStatusTextRes()))
        binding.xosBodyTitle.setText(context.getString(R.string.order_status_your_order, order.getFormattedDate()))
        binding.xosBodySubtitle.setText(context.getString(R.string.order_status_order_number) + ": " + order.combinedOrderId)
        // Clearing first keeps repeated refreshes from adding a second set of position rows.
        binding.xosBodyPositions.removeAllViewsInLayout()
        val tableView = binding.xosBodyPositions

        for (p in order.getPositions()) {
            // Passing true attaches each row to the table, in the order returned by getPositions.
            val rowBinding = XtciorderstatusPositionBinding.inflate(LayoutInflater.from(context), tableView, true)
            rowBinding.xosPositionNumber.setText(p.quantity.toString())
            rowBinding.xosPositionDescription.text = p.getDescription(context)
        }


        // The button is made visible here; an order without a tracking link hides it.
        if (mTrackingLink != null) {
            binding.xosActionButton.visibility = View.VISIBLE
        } else {
            binding.xosActionButton.visibility = View.GONE
        }

    }

    /**
     * Opens the tracking link stored by the last setOrderInfoContent in whichever app handles
     * ACTION_VIEW.
     */
    fun onClick_trackOrder() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mTrackingLink))
        context.startActivity(intent)
    }
}
