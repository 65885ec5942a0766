/*
 * A FrameLayout that inflates the progress overlay layout into itself when it is built, so the
 * binding's views exist as soon as the view does.
 */
package de.brilaro.cewe.applib.core.ui.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.databinding.ProgressDialogOverlayBinding

class ProgressDialogOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding = ProgressDialogOverlayBinding.inflate(LayoutInflater.from(context), this, true)
}
