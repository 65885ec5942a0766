/*
 * Wraps the expanded image layout in a FrameLayout whose binding ExpandImageOverlay uses to zoom
 * and close the image.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.databinding.ExpandedImageDialogBinding

/**
 * Content view of the [ExpandImageOverlay], inflating the expanded image layout.
 */
class ExpandImageOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Attaching to this view on inflation makes the layout part of it from construction.
     */
    val binding = ExpandedImageDialogBinding.inflate(LayoutInflater.from(context), this, true)

}
