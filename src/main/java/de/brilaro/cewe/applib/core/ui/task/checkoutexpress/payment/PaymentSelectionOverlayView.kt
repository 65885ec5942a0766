/*
 * FrameLayout that inflates an action bar, a PaymentSelectionView and a bottom bar, and passes
 * calls on to them. Click listeners go to the bars. display and the error listener go to the inner
 * selection view, and selectedPaymentMethod reads that view's selection. It keeps no state beyond
 * the binding.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.PaymentSelectionOverlayViewBinding
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment

class PaymentSelectionOverlayView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Declared before init, so Kotlin initializes the binding first and bottomBar already exists
   * when init sets its button text.
   */
  private val binding = PaymentSelectionOverlayViewBinding.inflate(LayoutInflater.from(context), this, true)

  val selectedPaymentMethod: PaymentSelectionAdapter.PaymentModel?
    get() = binding.paymentSelectionView.selectedPaymentMethod

  init {
    binding.bottomBar.nextButtonText = context.resources.getString(R.string.button_apply)
  }

  fun setNavigationOnClickListener(listener: View.OnClickListener) {
    binding.actionBar.setNavigationOnClickListener(listener)
  }

  fun setNextOnClickListener(listener: View.OnClickListener) {
    binding.bottomBar.setNextButtonClickListener(listener)
  }

  fun display(cartState: CartState, preselected: Payment?) {
    binding.paymentSelectionView.display(cartState, preselected)
  }

  fun setOnUnhandledErrorListener(listener: PaymentSelectionView.OnUnhandledErrorListener) {
    binding.paymentSelectionView.onUnhandledErrorListener = listener
  }


}
