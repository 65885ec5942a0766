/*
 * A retry panel that inflates its layout into itself and shows or hides through visibility. It
 * sets its message from a string resource and passes clicks on the layout to a listener.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import de.brilaro.cewe.applib.core.databinding.RetryViewBinding

class RetryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(
    context,
    attrs,
    defStyleAttr
){

    val binding: RetryViewBinding = RetryViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The listener is set on binding.layout, so a tap anywhere on that layout triggers it.
     */
    fun attachListenerToRetryIcon(listener: View.OnClickListener){
        binding.layout.setOnClickListener(listener)
    }

    fun show(){
        visibility = VISIBLE
    }

    fun hide(){
        // GONE also gives up the view's layout space, unlike INVISIBLE.
        visibility = GONE
    }

    fun setText(resId : Int){
        binding.moreText.setText(resId)
    }
}
