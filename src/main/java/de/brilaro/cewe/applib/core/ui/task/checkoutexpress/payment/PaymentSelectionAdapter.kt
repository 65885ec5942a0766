/*
 * Shows a list of payment choices as selectable RecyclerView rows and builds the row data from
 * backend Payment objects. The companion object turns each Payment into a PaymentModel holding a
 * label, a short description and an icon resource, and `sort` orders those models by a fixed
 * preference list. The adapter then shows the models and selects one row when it is built. The
 * chosen position is kept by the SelectableRecyclerViewAdapter base class: `select` changes it and
 * `isPositionSelected` reads it during binding.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.PaymentSelectionRowBinding
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.xtci.enums.CreditCard
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod
import de.brilaro.cewe.xtci.enums.PaymentMethod

class PaymentSelectionAdapter(val paymentMethods: List<PaymentModel>,
                              selected: PaymentModel?) : SelectableRecyclerViewAdapter<PaymentSelectionAdapter.ViewHolder> () {

    /**
     * Equality and hash depend only on `payment`, so models with the same Payment but different
     * labels or icons count as equal. Both `indexOf` in init and `contains` in `sort` rely on
     * this.
     */
    data class PaymentModel (
            val payment         : Payment,
            val displayName     : String,
            val description     : String,
            @DrawableRes val resource        : Int) {

        override fun hashCode(): Int {
            return payment.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return if (other is PaymentModel) {
                payment.equals(other.payment)
            } else false
        }
    }

    init {
        if (paymentMethods.isNotEmpty()) {
            // The index is -1 when nothing was preselected or when no model has an equal Payment.
            // In both cases the first row is selected instead. An empty list leaves nothing
            // selected.
            val index: Int = if (selected == null) -1 else paymentMethods.indexOf(selected)
            if (index > -1) {
                select(index)
            } else {
                select(0)
            }
        }
    }

    /**
     * The row is inflated with attachToRoot set to false because RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(PaymentSelectionRowBinding.inflate(LayoutInflater.from (parent.context), parent, false))

    override fun getItemCount(): Int = paymentMethods.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = paymentMethods[position]
        // Holders are recycled, so the selected flag must be set again on every bind. Otherwise a
        // reused row would keep the state of a different position.
        holder.binding.root.isSelected = isPositionSelected(position)
        holder.binding.paymentIcon.setImageResource(model.resource)
        holder.binding.paymentName.text = model.displayName
        // The listener stores the position from this bind and passes it to the base class to make
        // that row the selection.
        holder.binding.root.setOnClickListener { select(position) }
    }

    /**
     *
     * Override this method to use a custom view which should be selected
     */
    override fun viewToSelect(holder: ViewHolder?): View? = holder?.binding?.root

    class ViewHolder(val binding: PaymentSelectionRowBinding) : RecyclerView.ViewHolder(binding.root)


    companion object {

        /*
         * Sorted list of payments,the first the better.
         */
        private val sortOrder = listOf(
                SortOrder(PaymentMethod.BILL),
                SortOrder(PaymentMethod.CREDIT_CARD, CreditCard.DANKORT),
                SortOrder(PaymentMethod.PAYU),
                SortOrder(PaymentMethod.PAYPAL),
                SortOrder(PaymentMethod.DEBIT_NOTE),
                SortOrder(PaymentMethod.CREDIT_CARD, CreditCard.VISA),
                SortOrder(PaymentMethod.CREDIT_CARD, CreditCard.MASTER_CARD),
                SortOrder(PaymentMethod.CREDIT_CARD, CreditCard.AMERICAN_EXPRESS),
                SortOrder(PaymentMethod.CREDIT_CARD, CreditCard.CARTE_BLUE_NATIONALE),
                SortOrder(PaymentMethod.CREDIT_CARD, CreditCard.MAESTRO),
                SortOrder(PaymentMethod.CASH_ON_DELIVERY),
                SortOrder(PaymentMethod.SOFORTUEBERWEISUNG),
                SortOrder(PaymentMethod.PAYDIREKT),
                SortOrder(PaymentMethod.ONLINE_TRANSFER))

        /**
         * Store pickup inserts the service provider's key-account name into its text. The listed
         * online and card methods all share one "last step" text. Any method not listed gets an
         * empty string.
         */
        @JvmStatic
        fun description(context: Context, payment: Payment): String = when (payment.method) {
            PaymentMethod.PAYMENT_AT_STORE -> String.format(context.resources.getString(R.string.form_payment_pickup_at_store)
                    , AbsApplicationCewe.getCeweResources(context).serviceProvider.keyaccountName)
            PaymentMethod.ONLINE_TRANSFER, PaymentMethod.PAYPAL,
            PaymentMethod.PAYDIREKT, PaymentMethod.CREDIT_CARD, PaymentMethod.DEBIT_NOTE,
            PaymentMethod.SOFORTUEBERWEISUNG, PaymentMethod.PAYU,
            PaymentMethod.TRUSTLY, PaymentMethod.BRAZILIANCHECKCARD -> context.resources.getString(R.string.form_payment_payementlaststep)

            PaymentMethod.CASH_ON_DELIVERY -> context.resources.getString(R.string.sc_constraint_cashdelivery_for_free)
            PaymentMethod.BILL -> context.resources.getString(R.string.sc_constraint_invoice)

            else -> ""
        }

        /**
         * Credit cards and online transfers choose an icon by sub-type rather than by method. Any
         * method or card not listed falls back to the placeholder image.
         */
        @JvmStatic
        fun icon(payment: Payment): Int =
                when (payment.method) {
                    PaymentMethod.PAYMENT_AT_STORE -> R.drawable.ic_payment_in_store_collection
                    PaymentMethod.ONLINE_TRANSFER -> {
                        // Only the IDEAL transfer method has its own logo. Every other transfer
                        // method shows the placeholder.
                        if(payment.onlineTransferMethod == OnlineTransferMethod.IDEAL) {
                            R.drawable.ic_payment_ideal
                        } else R.drawable.placedholder_image
                    }
                    PaymentMethod.PAYPAL -> R.drawable.ic_payment_paypal
                    PaymentMethod.PAYDIREKT -> R.drawable.ic_payment_paydirekt
                    PaymentMethod.CREDIT_CARD -> when (payment.creditCard) {
                        CreditCard.AMERICAN_EXPRESS -> R.drawable.ic_payment_american_express
                        CreditCard.VISA -> R.drawable.ic_payment_visa
                        CreditCard.MASTER_CARD -> R.drawable.ic_payment_mastercard
                        CreditCard.MAESTRO -> R.drawable.ic_payment_maestro
                        CreditCard.DANKORT -> R.drawable.ic_payment_dankort
                        // Both Carte Bleue variants share the same image.
                        CreditCard.CARTE_BLUE_NATIONALE,
                        CreditCard.CARTE_BLUE -> R.drawable.payment_cartes_bancaires
                        else -> R.drawable.placedholder_image //TODO change default
                    }
                    PaymentMethod.DEBIT_NOTE -> R.drawable.ic_lastschriftlogo_hf_rgb
                    PaymentMethod.SOFORTUEBERWEISUNG -> R.drawable.ic_payment_klarna
                    PaymentMethod.PAYU -> R.drawable.ic_payment_payu
                    PaymentMethod.CASH_ON_DELIVERY -> R.drawable.ic_payment_cash_on_delivery
                    PaymentMethod.BILL -> R.drawable.ic_payment_invoice
                    else -> R.drawable.placedholder_image
                }

        @JvmStatic
        fun name(context: Context, payment: Payment): String {
            val provider: ArticleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
            return when (payment.method) {
                PaymentMethod.CREDIT_CARD -> {
                    // A card payment with no card type gets the generic credit card label instead
                    // of the provider's card-specific name.
                    if (payment.creditCard != null) {
                        provider.getCreditCardName(payment.creditCard)
                    } else {
                        context.resources.getString(R.string.libcewe1_paymethod_credit_card)
                    }
                }
                PaymentMethod.ONLINE_TRANSFER -> {
                    if (payment.onlineTransferMethod != null) {
                        provider.getOnlineTransferMethodName(payment.onlineTransferMethod)
                    } else {
                        // Without a specific transfer method the invoice label is shown
                        context.resources.getString(R.string.sc_constraint_invoice)
                    }
                }
                else -> provider.getPaymentName(payment.method)
            }
        }

        /**
         * `creditCard` defaults to null, so an entry without a card only matches payments whose
         * `creditCard` is also null.
         */
        private data class SortOrder (
                val method: PaymentMethod,
                val creditCard: CreditCard?   = null)

        /**
         * Joins `name`, `description` and `icon` into one model for a single Payment.
         */
        fun createPaymentModel(context: Context, payment: Payment) : PaymentModel =
                PaymentModel(payment, name(context, payment),
                        description(context, payment),
                        icon(payment))

        /**
         * The outer loop walks the preference list and the inner loop walks the input, so the
         * output follows `sortOrder`. Models that match the same entry keep their input order.
         * Example: the input [PAYPAL, VISA card, BILL] becomes [BILL, PAYPAL, VISA]. A method that
         * is not listed, such as TRUSTLY, goes to the end. So does a PAYPAL payment with a
         * non-null `creditCard`, because the card field must match too.
         */
        fun sort(paymentMethods: List<PaymentModel>) : List<PaymentModel> {
            val sorted = mutableListOf<PaymentModel>()

            for (order in sortOrder) {
                for (model in paymentMethods) {
                    if(model.payment.method == order.method
                            && model.payment.creditCard == order.creditCard) sorted.add(model)
                }
            }

            //Add all missing payments if it is not in the sort order list
            for (model in paymentMethods) {
                // This uses Payment-based equality, so a model whose Payment is already in
                // `sorted` is not added again. Models that matched no entry are appended in their
                // input order.
                if(!sorted.contains(model)) sorted.add(model)
            }

            return sorted
        }

    }
}
