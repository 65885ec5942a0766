package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar

import android.util.TypedValue
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import kotlin.math.roundToInt

/**
 * Sets the maximum auto-size text size in dp, keeping the configured minimum auto-size text size
 * (or 12sp, if none is configured).
 */
fun TextView.setAutoSizeMaxTextSizeInDp(value: Float) {
    // TextViewCompat reports -1 when no minimum auto-size text size is set, so 12sp in pixels is
    // used instead.
    val oldMinimumTextSize = TextViewCompat.getAutoSizeMinTextSize(this)
    // -1 means that no minimum auto-size text size is configured
    val minimumTextSize = oldMinimumTextSize.takeIf { it != -1 }
        ?: TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
            .roundToInt()
    // Converts dp to whole pixels. For example, 20dp at density 2.625 gives 52.5, which rounds to
    // 53px.
    val autoSizeMaxTextSizePx = (value * resources.displayMetrics.density).roundToInt()
        .coerceAtLeast(minimumTextSize + 1)
    // The pixel unit matches both bounds, which are already in px. The step is 1px, and the
    // maximum should not be below the minimum.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
        this,
        minimumTextSize,
        autoSizeMaxTextSizePx,
        1,
        TypedValue.COMPLEX_UNIT_PX
    )
}
