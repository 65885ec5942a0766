/*
 * Full-screen dialog that wraps a PaymentSelectionOverlayView and turns its two buttons into
 * callbacks. show passes the cart state and the optional preselected payment to the view, then
 * shows the dialog. The next button reports the view's current selection to onSuccessListener. The
 * navigation arrow and cancel both go to onAbortListener. Closing the dialog is left to those
 * listeners, which receive it as a DialogInterface.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment

class PaymentSelectionOverlay(context: Context, val layout: PaymentSelectionOverlayView) : OverlayDialog(layout) {
  val selectedPaymentMethod: PaymentSelectionAdapter.PaymentModel?
    get() = layout.selectedPaymentMethod

  var onSuccessListener: OnSuccessListener? = null
  var onAbortListener: OnAbortListener? = null

  init {
    // These flags let the overlay lay out under the system bars and draw their background, and
    // clearing dim-behind leaves the screen behind it undimmed.
    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
    window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    window?.setStatusBarColor(context.resources.getColor(R.color.cd_main))
    // Listeners are read at click time, so they can be assigned after construction; with none set,
    // a click does nothing.
    layout.setNavigationOnClickListener { onAbortListener?.onAbort(this) }
    layout.setNextOnClickListener { onSuccessListener?.onSuccess(this, layout.selectedPaymentMethod) }
  }

  constructor(context: Context) : this(context, PaymentSelectionOverlayView(context))

  fun setOnUnhandledErrorListener(listener: PaymentSelectionView.OnUnhandledErrorListener) {
    layout.setOnUnhandledErrorListener(listener)
  }

  fun show(cartState: CartState, preselected: Payment?) {
    layout.display(cartState, preselected)
    super.show()
  }

  override fun cancel() {
    // Back presses and other cancels go to the abort listener without calling super, so the dialog
    // stays open unless the listener dismisses it.
    onAbortListener?.onAbort(this)
  }

  /**
   * The OnSuccessListener. Will be triggered if the user clicks on the next button.
   */
  interface OnSuccessListener {
    fun onSuccess(dialogInterface: DialogInterface, result: PaymentSelectionAdapter.PaymentModel?)
  }

  /**
   * The OnAbortListener. Will be triggered if the user clicks on the up arrow in the top bar
   * or on the backbutton.
   */
  interface OnAbortListener {
    fun onAbort(dialogInterface: DialogInterface)
  }


}
