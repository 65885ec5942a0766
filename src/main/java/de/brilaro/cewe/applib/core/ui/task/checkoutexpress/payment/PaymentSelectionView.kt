/*
 * Shows a cart's available payments as a vertical list with dividers, one selectable row per
 * payment. display builds a PaymentSelectionAdapter from those payments, sorted by the adapter,
 * plus a model of the preselected payment, and installs it on the RecyclerView.
 * selectedPaymentMethod later maps the adapter's selected position back to a model. Failures while
 * building go to onUnhandledErrorListener.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import de.brilaro.cewe.applib.core.databinding.PaymentSelectionViewBinding
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.dsError.GlobalErrorQueue

class PaymentSelectionView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val binding = PaymentSelectionViewBinding.inflate(LayoutInflater.from(context), this, true)

  /**
   * Receives any Throwable caught in display; if no listener is set, such errors are dropped.
   */
  var onUnhandledErrorListener: OnUnhandledErrorListener? = null

  init {
    binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    binding.recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
  }

  /**
   * Handed to every adapter that display builds. Its selected and deselected callbacks do nothing,
   * so selection is tracked only inside the adapter.
   */
  private val selection = object : SelectableRecyclerViewAdapter.SelectionListener {
    override fun allowedSelectionCount(): Int {
      // selection mode value expected by SelectableRecyclerViewAdapter
      return -2
    }

    override fun selected(positions: List<Int>) {

    }

    override fun deselected(positions: List<Int>) {

    }
  }

  val selectedPaymentMethod: PaymentSelectionAdapter.PaymentModel?
    get() {
      // Before display has installed an adapter, the cast yields null, and so does this getter.
      val adapter = binding.recyclerView.adapter as? PaymentSelectionAdapter
      // The first selected position indexes paymentMethods, the same sorted list the rows show.
      return adapter?.paymentMethods?.get(adapter.selected.first())
    }

  fun display(cartState: CartState, preselected: Payment?) {
    getViewThreads(this).switchThread {
      try {
        GlobalErrorQueue.run(context) {
          // The preselection goes through the same createPaymentModel as the listed payments; a
          // null preselection stays null.
          val adapter = PaymentSelectionAdapter(
            PaymentSelectionAdapter.sort(
              cartState.availablePayments.toList().map { payment ->
                PaymentSelectionAdapter.createPaymentModel(context, payment)
              }
            ),
            if (preselected == null) null else PaymentSelectionAdapter.createPaymentModel(context, preselected)
          )
          adapter.onSelectionListener = selection
          // Only the adapter assignment is wrapped in main, because that step changes the
          // RecyclerView.
          getViewThreads(this).main {
            binding.recyclerView.adapter = adapter
          }
        }
      } catch (ex: Throwable) {
        // Catches anything thrown inside the switchThread block, including whatever comes out of
        // GlobalErrorQueue.run.
        onUnhandledErrorListener?.onUnhandledError(ex)
      }
    }
  }

  /**
   * The UnhandledErrorListener is triggered whenever this view throws an exception. This error is
   * passed through to this listener.
   */
  interface OnUnhandledErrorListener {
    fun onUnhandledError(t: Throwable)
  }
}
