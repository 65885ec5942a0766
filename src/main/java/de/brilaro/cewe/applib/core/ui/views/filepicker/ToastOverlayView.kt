/*
 * FrameLayout holding the inflated toast layout; ToastOverlay writes the icon and text through its
 * binding.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.databinding.ToastOverlayBinding

class ToastOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is attached to this view on inflation, so it is part of it from construction.
     */
    val binding = ToastOverlayBinding.inflate(LayoutInflater.from(context), this, true)
}
