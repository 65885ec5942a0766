/*
 * Holds the drawable, colors, text sizes and a line-break flag for a button navigation bar, read
 * once from a style resource through fromStyleRes. Every value except the boolean is nullable, so
 * a caller can tell an unset attribute from a set one and keep its own default then. Text sizes
 * are kept in dp, converted from the pixel values the resource system returns.
 */
package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable

import androidx.annotation.StyleRes

import de.brilaro.cewe.applib.core.R

/**
 * A style class to specify the appearance of the button navigation content, read from a style
 * resource.
 */
class ButtonNavigationStyle(
    val nextButtonBackground: Drawable?,
    val nextButtonIconTint: ColorStateList?,
    val nextButtonPrimaryTextColor: ColorStateList?,
    val nextButtonPrimaryTextSizeDp: Float?,
    val nextButtonSecondaryTextColor: ColorStateList?,
    val nextButtonSecondaryTextSizeDp: Float?,
    val infoIconTint: ColorStateList?,
    val infoTextColor: ColorStateList?,
    val infoTextSizeDp: Float?,
    val infoTextAutoSizeKeepsOriginalLineBreaks: Boolean,
) {
    companion object {
        /**
         * Returns null for an absent attribute rather than a default size, so the caller can leave
         * that size untouched.
         */
        private fun TypedArray.getDimensionInDpOrNull(
            context: Context, index: Int,
        ): Float? {
            if (!hasValue(index)) {
                return null
            }
            // getDimension already yields pixels, so dividing by density gives dp; for example
            // 24px at density 2.0 becomes 12dp. The 0f default cannot be reached because of the
            // hasValue check.
            val valueInPx = getDimension(index, 0f)
            val screenDensity = context.resources.displayMetrics.density
            return valueInPx / screenDensity
        }

        fun fromStyleRes(
            context: Context, @StyleRes resId: Int,
        ): ButtonNavigationStyle {
            // Resolves the style's values for the ButtonNavigationStyle attribute set; the
            // R.styleable indices used below address this array.
            val typedArray = context.obtainStyledAttributes(
                resId,
                R.styleable.ButtonNavigationStyle
            )
            val style =ButtonNavigationStyle(
                nextButtonBackground =
                typedArray.getDrawable(R.styleable.ButtonNavigationStyle_nextButtonBackground),
                nextButtonIconTint =
                typedArray.getColorStateList(R.styleable.ButtonNavigationStyle_nextButtonIconTint),
                nextButtonPrimaryTextColor =
                typedArray.getColorStateList(R.styleable.ButtonNavigationStyle_nextButtonPrimaryTextColor),
                nextButtonPrimaryTextSizeDp =
                typedArray.getDimensionInDpOrNull(
                    context,
                    R.styleable.ButtonNavigationStyle_nextButtonPrimaryTextSize
                ),
                nextButtonSecondaryTextColor =
                typedArray.getColorStateList(R.styleable.ButtonNavigationStyle_nextButtonSecondaryTextColor),
                nextButtonSecondaryTextSizeDp =
                typedArray.getDimensionInDpOrNull(
                    context,
                    R.styleable.ButtonNavigationStyle_nextButtonSecondaryTextSize
                ),
                infoIconTint =
                typedArray.getColorStateList(R.styleable.ButtonNavigationStyle_infoIconTint),
                infoTextColor =
                typedArray.getColorStateList(R.styleable.ButtonNavigationStyle_infoTextColor),
                infoTextSizeDp =
                typedArray.getDimensionInDpOrNull(
                    context,
                    R.styleable.ButtonNavigationStyle_infoTextSize
                ),
                infoTextAutoSizeKeepsOriginalLineBreaks =
                typedArray.getBoolean(
                    R.styleable.ButtonNavigationStyle_infoTextAutoSizeKeepsOriginalLineBreaks,
                    false
                )
            )
            // The TypedArray must be recycled only after every read, which is why the style is
            // built into a local before returning.
            typedArray.recycle()

            return style
        }
    }
}
