/*
 * Corner button whose default icon is a DrawerArrowDrawable that morphs between hamburger and
 * arrow as an attached DrawerLayout slides, unless a custom drawable replaces it. One drawer
 * listener drives the icon's progress. The drawerLayout setter moves that listener between
 * layouts, and it is added or removed as the view attaches to or detaches from its window.
 */
package de.brilaro.cewe.applib_book.activities.components.actionbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.drawerlayout.widget.DrawerLayout
import de.brilaro.cewe.applib.book.databinding.ActionCornerBinding
import kotlin.properties.Delegates

class ActionCorner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    private val backButtonDrawable = DrawerArrowDrawable(context)
    private val binding = ActionCornerBinding.inflate(LayoutInflater.from(context), this, true)

    private val listener = object : DrawerLayout.DrawerListener {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            hamburgerProgress(slideOffset)
        }

        override fun onDrawerOpened(drawerView: View) {
            hamburger(false)
        }

        override fun onDrawerClosed(drawerView: View) {
            hamburger(true)
        }

        override fun onDrawerStateChanged(newState: Int) {
        }
    }

    init {
        binding.backButton.setImageDrawable(backButtonDrawable)
    }

    var drawerLayout: DrawerLayout? = null
        get() = field
        set(value) {
            // Removes the listener from the previous layout before switching, so an old drawer no
            // longer animates this icon.
            field?.removeDrawerListener(listener)
            field = value
            value?.addDrawerListener(listener)
        }

    /**
     * Setting null falls back to the drawer arrow drawable.
     */
    var customDrawable: Drawable? by Delegates.observable(null) { _, _, new ->
        binding.backButton.setImageDrawable(new ?: backButtonDrawable)
    }

    /**
     * true gives progress 0 (hamburger), and false gives 1 (arrow).
     */
    fun hamburger(hamburger: Boolean) {
        hamburgerProgress(if (hamburger) 0f else 1f)
    }

    private fun hamburgerProgress(progress: Float) {
        // Slide offsets outside 0..1 are clamped; for example, 1.2 becomes 1.
        backButtonDrawable.progress = progress.coerceIn(0f..1f)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drawerLayout?.addDrawerListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawerLayout?.removeDrawerListener(listener)
    }
}
