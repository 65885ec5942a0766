/*
 * Implements a bar view holding a title and optional left and right icon actions, inflated into
 * this FrameLayout. Either the whole bar or the icons take clicks, never both. A non-null bar
 * listener clears both icon listeners, and a non-null icon listener clears the bar listener.
 * Assigning a drawable shows or hides an icon, while the enabled flags only toggle its enabled
 * state. Clickable parts get a touch foreground from the theme.
 */
package de.brilaro.cewe.applib_book.overview.components.inlinebar

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewInlineBarViewBinding

class PhotobookOverviewInlineBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding =
        PhotobookOverviewInlineBarViewBinding.inflate(LayoutInflater.from(context), this, true)

    val title: TextView = binding.title
    /**
     * Resource id of the touch foreground, resolved once in init and reused whenever a listener is
     * set.
     */
    private var touchDrawable = 0

    init {
        val typedValue = context.obtainStyledAttributes(
            intArrayOf(R.attr.selectableItemBackgroundBorderless)
        )
        // Falls back to ripple_background when the theme does not define
        // selectableItemBackgroundBorderless.
        touchDrawable = typedValue.getResourceId(0, R.drawable.ripple_background)
        // The TypedArray must be recycled after reading.
        typedValue.recycle()
    }

    /**
     * `null` to hide; alternatively, use [isLeftIconEnabled]
     * to enable/disable
     */
    var leftDrawable: Drawable?
        get() = binding.leftAction.drawable
        set(value) {
            binding.leftAction.setImageDrawable(value)
            // INVISIBLE rather than GONE keeps the icon's space, so the title does not move when
            // an icon is removed.
            binding.leftAction.visibility = if (value == null) INVISIBLE else VISIBLE
        }


    /**
     * `null` to hide; alternatively, use [isRightIconEnabled]
     * to enable/disable
     */
    var rightDrawable: Drawable?
        get() = binding.rightAction.drawable
        set(value) {
            binding.rightAction.setImageDrawable(value)
            binding.rightAction.visibility = if (value == null) INVISIBLE else VISIBLE
        }

    init {
        // Initializers run in declaration order, so this block runs after binding exists and
        // leaves both icons hidden on creation.
        leftDrawable = null
        rightDrawable = null
    }


    /**
     * @see leftDrawable
     */
    var isLeftIconEnabled: Boolean
        get() = binding.leftAction.isEnabled
        set(value) {
            binding.leftAction.isEnabled = value
        }


    /**
     * @see rightDrawable
     */
    var isRightIconEnabled: Boolean
        get() = binding.rightAction.isEnabled
        set(value) {
            binding.rightAction.isEnabled = value
        }

    private fun setListener(view: View, listener: OnClickListener?) {
        view.setOnClickListener(listener)
        // Passing null to setOnClickListener does not clear clickability, so it is set explicitly
        // from the listener.
        view.isClickable = listener != null
        // View.foreground needs API 23 on a general View, so older devices get no touch
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (listener != null) {
                view.foreground =
                    ContextCompat.getDrawable(context, touchDrawable)
            } else {
                view.foreground = null
            }
        }
    }

    /**
     * @param listener `null` to disable
     */
    fun setBarListener(listener: OnClickListener?) {
        setListener(binding.inlineBar, listener)
        // The cross-calls always pass null, and a null listener triggers no further cross-call.
        // For example, a non-null bar listener leads to setLeftIconListener(null), which only
        // clears the left icon and stops there.
        if (listener != null) {
            setLeftIconListener(null)
            setRightIconListener(null)
        }
    }

    /**
     * @param listener `null` to disable
     */
    fun setLeftIconListener(listener: OnClickListener?) {
        setListener(binding.leftAction, listener)
        if (listener != null) {
            // An icon with a listener gets the border_right background, which is removed again
            // when its listener is cleared.
            binding.leftAction.background = ContextCompat.getDrawable(context, R.drawable.border_right)
            // Clears the bar listener so a tap cannot be handled by both the bar and the icon.
            setBarListener(null)
        } else {
            binding.leftAction.background = null
        }
    }

    /**
     * @param listener `null` to disable
     */
    fun setRightIconListener(listener: OnClickListener?) {
        setListener(binding.rightAction, listener)
        if (listener != null) {
            // Same as the left icon, with the border_left background, and the bar listener is
            // cleared as well.
            binding.rightAction.background = ContextCompat.getDrawable(context, R.drawable.border_left)
            setBarListener(null)
        } else {
            binding.rightAction.background = null
        }
    }
}
