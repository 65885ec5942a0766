/*
 * Frame layout that inflates the hint overlay binding into itself. It exposes setters for the
 * icon, title and info text by resource id, plus a listener for the close control.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.databinding.HintOverlayContentBinding

class HintOverlayContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * Inflated with attachToParent set to true, so the layout's views become children of this
     * frame during construction.
     */
    val binding: HintOverlayContentBinding = HintOverlayContentBinding.inflate(LayoutInflater.from(context), this, true)

    fun setIcon(res: Int) {
        binding.hintOverlayIcon.setImageResource(res)
    }

    fun setTitle(res: Int) {
        binding.hintOverlayTitle.setText(res)
    }

    fun setText(res: Int) {
        binding.hintOverlayInfo.setText(res)
    }

    fun setOnCloseClickedListener(onClickListener: OnClickListener) {
        binding.hintOverlayClose.setOnClickListener(onClickListener)
    }
}
