/*
 * Switches the editor's render view between a horizontal layout and a vertical layout rotated by
 * 270 degrees, using the rotate button in the bottom bar. init stores the engine. bind finds the
 * button and the rotator view, reads the display rotation, reapplies the vertical layout if it was
 * chosen before, and sends debounced clicks to toggleRotation. toggleRotation flips the flag,
 * swaps the icon and calls setTextureViewRotation. That method sets the padding of the engine's
 * texture view for the current display rotation, then rotates the rotator view. bind needs init to
 * have run first, because setTextureViewRotation reads mEngine.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.content.Context
import android.view.Surface
import android.view.View
import android.view.WindowManager
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorEngine
import de.brilaro.cewe.applib.core.ui.views.RotationView
import de.brilaro.cewe.applib.core.ui.views.editor.EditorBottombar
import de.brilaro.cewe.applib.core.ui.views.editor.ImageButtonWithText
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.grendelppm.TextureViewWidget

class EditorFeatureMaskRotation : IEditorFeature {
    private val debounceLock = DebounceLock()

    private var mLayout: View? = null
    private var mTextureView: TextureViewWidget? = null
    private lateinit var mEngine: EditorEngine
    private var mButton: ImageButtonWithText? = null
    private var mRotationView: RotationView? = null

    /**
     * unbind clears only the views, so this flag and mRotation carry over to the next bind.
     */
    private var mIsProductRotated = false
    /**
     * Holds a Surface.ROTATION_* constant, captured once in each bind.
     */
    private var mRotation = 0

    override fun init(editingEngine: EditorEngine, context: Context) {
        mEngine = editingEngine
    }

    override fun bind(layout: View) {
        mButton = layout.findViewById<EditorBottombar>(R.id.case_editor_bottom_bar)
            .getButton(EditorBottombar.ButtonShorthand.ROTATE)

        mRotationView = layout.findViewById(R.id.case_editor_render_view_rotator)

        val display = layout.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // A later change of display rotation reaches the padding only after bind runs again.
        mRotation = display.defaultDisplay.rotation
        // restore the vertical orientation on a freshly bound layout
        if (mIsProductRotated) {

            setTextureViewRotation(270)
        }
        mButton?.setOnClickListener { v -> debounceLock.tryDebounced(300) { toggleRotation() } }
    }

    override fun unbind() {
        mLayout = null
        mButton = null
        mRotationView = null
    }

    override fun activate() {
        mButton?.visibility = View.VISIBLE
    }

    override fun deactivate() {
        mButton?.visibility = View.GONE
    }

    fun toggleRotation() {
        if (mIsProductRotated) {
            // set to horizontal
            mIsProductRotated = false
            mButton?.setImageResource(R.drawable.ic_ico_rotate_horizontally)

            setTextureViewRotation(0)
        } else {
            // set to vertical
            mIsProductRotated = true
            mButton?.setImageResource(R.drawable.ic_ico_rotate_vertically)

            setTextureViewRotation(270)
        }
    }

    /**
     * maxPadding is the largest of the four paddings the texture view has now, so the listOf
     * always has four elements and maxOrNull is never null. topPadding is a fixed 24dp. For
     * example, paddings (0, 72, 0, 40) give maxPadding 72. At 0 degrees with ROTATION_0, that sets
     * (0, 24dp, 0, 72).
     */
    private fun setTextureViewRotation(rotationDegrees: Int) {
        // padding
        val maxPadding = listOf(
            mEngine.mTextureView.paddingStart,
            mEngine.mTextureView.paddingTop,
            mEngine.mTextureView.paddingEnd,
            mEngine.mTextureView.paddingBottom
        ).maxOrNull()!!
        val topPadding = UIProperties.dipToPix(24f)

        if(rotationDegrees == 0) {
            // In a landscape display rotation, the horizontal view is padded at the sides. In
            // portrait, it is padded at the top and bottom.
            if(mRotation == Surface.ROTATION_270 || mRotation == Surface.ROTATION_90) {
                mEngine.mTextureView.setPadding(maxPadding, 0, maxPadding, 0)
            } else {
                mEngine.mTextureView.setPadding(0, topPadding, 0, maxPadding)
            }
        } else {
            // any rotation other than 0
            when(mRotation) {
                // In the rotated view, the side that gets maxPadding depends on the display
                // rotation. ROTATION_0 and ROTATION_180 fall through to the else branch, which
                // pads start and end.
                Surface.ROTATION_90 -> {
                    mEngine.mTextureView.setPadding(0, maxPadding, 0, topPadding)
                }
                Surface.ROTATION_270 -> {
                    mEngine.mTextureView.setPadding(0, topPadding, 0, maxPadding)
                }
                else -> {
                    mEngine.mTextureView.setPadding(topPadding, 0, maxPadding, 0)
                }
            }
        }

        // rotation
        mRotationView?.apply {
            // rotate total texture view after everything else changed
            rotation = rotationDegrees.toFloat()
            // The rotation is set only after the padding, so both changes are picked up by the
            // next layout pass.
            requestLayout()
        }
    }

    override fun requiredViews(): List<Int> {
        return listOf(
            R.id.case_editor_bottom_bar,
            R.id.case_editor_render_view_rotator
        )
    }
}
