/*
 * Renders each order as a card with a header, a list of price rows and optional tracking and
 * reorder buttons, with every amount formatted in the one currencyCode. onBindViewHolder fills the
 * header, rebuilds the rows in the positions container through addRow, shows or hides the link
 * buttons, and then calls addMargin to set the card's spacing. Because holders are recycled, each
 * bind has to reset everything the previous order set: the rows, the button visibility and the
 * click listeners.
 */
package de.brilaro.cewe.applib.core.ui.task.orderhistory

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.OrderHistoryEntryBinding
import de.brilaro.cewe.applib.core.databinding.OrderHistoryNoInformationsBinding
import de.brilaro.cewe.applib.core.databinding.OrderHistoryPositionBinding
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getFormattedDate
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getOrderHistoryTextRes
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList
import de.brilaro.core.i18n.CurrencyCode
import de.brilaro.core.i18n.Money

/**
 *  Adapter for orders in the order_info history
 *
 * @property currencyCode A currency code used to format all prices in the history.
 * @property orders All orders for display
 */
class OrderHistoryAdapter(
	val currencyCode: CurrencyCode,
	val orders: List<OrderInfoList.Order>,
) : RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder>() {
	class ViewHolder(val binding: OrderHistoryEntryBinding) : RecyclerView.ViewHolder(binding.root)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
		ViewHolder(
			OrderHistoryEntryBinding
				.inflate(LayoutInflater.from(parent.context), parent, false)
		)

	@SuppressLint("SetTextI18n")
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val binding = holder.binding
		val context = binding.root.context
		val item = orders[position]

		/**
		 * The order number joins customer_id and lab_order_id with a hyphen, so 12 and 345 become
		 * "12-345".
		 */
		binding.orderNumber.text = "${item.customer_id}-${item.lab_order_id}"
		binding.date.text = item.getFormattedDate()
		binding.price.text = Formatter.formatMoney(
			context,
			Money.moneyOf(currencyCode, item.bill_sum.toLong())
		)
		binding.status.setText(item.getOrderHistoryTextRes())

		/**
		 * A recycled holder still holds the previous order's rows, so without this the new rows
		 * would be added after the old ones.
		 */
		binding.positions.removeAllViews()
		item.positions.forEach { orderPosition ->
			addRow(
				binding.positions,
				"${orderPosition.quantity}× ${orderPosition.title}",
				Formatter.formatMoney(
					context,
					Money.moneyOf(currencyCode, orderPosition.total_price.toLong())
				)
			)
		}

		/**
		 * This row is added only for a positive fee, so a null or zero fee adds nothing.
		 */
		item.paymethod_fee?.let { fee ->
			fee.price.toLong().let { price ->
				if (price > 0) {
					addRow(
						binding.positions,
						"1× ${context.getString(R.string.c_price_paymethod_fee)}",
						Formatter.formatMoney(
							context,
							Money.moneyOf(currencyCode, price)
						)
					)
				}
			}
		}

		/**
		 * Express and shipment-method fees share one row: 300 and null give 300, and two nulls
		 * give 0, which adds no row.
		 */
		val totalShipmentFee = (item.express_fee?.price?.toLong() ?: 0) +
				(item.shipment_method_fee?.price?.toLong() ?: 0)

		if (totalShipmentFee > 0) {
			addRow(
				binding.positions,
				"1× ${context.getString(R.string.c_price_shipment_method_fee)}",
				Formatter.formatMoney(
					context,
					Money.moneyOf(currencyCode, totalShipmentFee)
				)
			)
		}

		item.transfer?.price?.toLong()
			?.takeIf { it > 0 }
			?.let {
				addRow(
					binding.positions, "1× ${
						context.getString(R.string.libcewe1_priceview_title_delivery)
					}", Formatter.formatMoney(context, Money.moneyOf(currencyCode, it))
				)
			}

		// Coupons are shown as a negative amount
		item.coupon_sum?.toLong()
			?.takeIf { it > 0 }
			?.let {
				// The coupon is negated before formatting, so a coupon_sum of 500 is shown as the
				// money value -500.
				addRow(
					binding.positions, "1× ${context.getString(R.string.cart_compact_coupon)}",
					Formatter.formatMoney(context, Money.moneyOf(currencyCode, it * -1))
				)
			}

		/**
		 * The placeholder is added after any fee rows, so an order with no positions but with fees
		 * shows those fee rows above it.
		 */
		if (item.positions.isEmpty()) {
			OrderHistoryNoInformationsBinding.inflate(
				LayoutInflater.from(context),
				binding.positions,
				true
			)
		}

		/**
		 * Blank or whitespace-only links become null, which hides their button.
		 */
		val tracking = item.tracking_link
			?.let { if (it.trim().isEmpty()) null else it }
			?.toUri()

		val reorder = item.reorder_link
			?.let { if (it.trim().isEmpty()) null else it }
			?.toUri()

		binding.tracking.visibility = if (tracking != null) View.VISIBLE else View.GONE
		/**
		 * The listener is set again on every bind and uses this bind's uri, so a recycled button
		 * never opens another order's link.
		 */
		binding.tracking.setOnClickListener { view ->
			tracking?.let {
				Intent(Intent.ACTION_VIEW, it).apply {
					view.context.startActivity(this)
				}
			}
		}

		binding.reorder.visibility = if (reorder != null) View.VISIBLE else View.GONE
		binding.reorder.setOnClickListener { view ->
			reorder?.let {
				Intent(Intent.ACTION_VIEW, it).apply {
					view.context.startActivity(this)
				}
			}
		}

		/**
		 * The whole button bar is hidden when neither link exists, so an empty strip is not left
		 * behind.
		 */
		binding.buttonLayout.visibility =
			if (binding.tracking.visibility == View.VISIBLE ||
				binding.reorder.visibility == View.VISIBLE
			) {
				View.VISIBLE
			} else {
				View.GONE
			}
		addMargin(position, this, binding.root)
	}

	private fun addMargin(i: Int, adapter: OrderHistoryAdapter, view: View) {
		val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
		val baseMargin = view.context.resources.getDimensionPixelSize(R.dimen.marginSmall)

		// Neighbouring cards each take half of marginSmall, so with 16px the gap between them is 8
		// + 8 = 16. The first card has no top margin and the last has no bottom margin, so a
		// single card gets 0 on both.
		val bottomMargin = if (i == adapter.itemCount - 1) {
			0
		} else {
			baseMargin / 2
		}

		val topMargin = if (i == 0) {
			0
		} else {
			baseMargin / 2
		}

		layoutParams.topMargin = topMargin
		layoutParams.bottomMargin = bottomMargin
		layoutParams.leftMargin = 0
		layoutParams.rightMargin = 0
	}

	override fun getItemCount(): Int = orders.size

	private fun addRow(parent: ViewGroup, name: String, value: String) {
		// Attaching at inflate appends each row, so the call order above sets the display order:
		// positions, payment fee, shipment, delivery, then coupon.
		val row = OrderHistoryPositionBinding
			.inflate(LayoutInflater.from(parent.context), parent, true)
		row.positionName.text = name
		row.positionValue.text = value
	}
}
