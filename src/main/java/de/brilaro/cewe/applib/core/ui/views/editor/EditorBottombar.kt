/*
 * Inflates a bottom bar with five ImageButtonWithText buttons and lets callers reach each one
 * through the ButtonShorthand enum instead of view ids. The constructor's init step inflates the
 * layout, looks up the buttons and fills an EnumMap. setListener, setVisibility and getButton all
 * work only through that map.
 */
package de.brilaro.cewe.applib.core.ui.views.editor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import de.brilaro.cewe.applib.core.R
import java.util.EnumMap

class EditorBottombar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class ButtonShorthand {
        DONE, CANCEL, ROTATE, SWAP, SHOWHIDE
    }

    private lateinit var mDone: ImageButtonWithText
    private lateinit var mCancel: ImageButtonWithText
    private lateinit var mRotate: ImageButtonWithText
    private lateinit var mSwap: ImageButtonWithText
    private lateinit var mShowHide: ImageButtonWithText
    /**
     * EnumMap keyed by enum ordinal, filled once in init() with one entry for each of the five
     * ButtonShorthand values.
     */
    private val mMapViews: EnumMap<ButtonShorthand, ImageButtonWithText> = EnumMap(
        ButtonShorthand::class.java
    )

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.editor_bottombar, this)
        mDone = findViewById(R.id.case_editor_button_done)
        mCancel = findViewById(R.id.case_editor_button_cancel)
        mRotate = findViewById(R.id.case_editor_button_rotate)
        mSwap = findViewById(R.id.case_editor_button_swap)
        mShowHide = findViewById(R.id.case_editor_button_showhide_overlay)

        mMapViews[ButtonShorthand.DONE] = mDone
        mMapViews[ButtonShorthand.CANCEL] = mCancel
        mMapViews[ButtonShorthand.ROTATE] = mRotate
        mMapViews[ButtonShorthand.SWAP] = mSwap
        mMapViews[ButtonShorthand.SHOWHIDE] = mShowHide
    }

    fun setListener(button: ButtonShorthand, listener: View.OnClickListener) {
        // ImageButtonWithText overrides setOnClickListener to store the listener, so this replaces
        // any earlier listener for that button; clicks come from its inner button.
        mMapViews[button]?.setOnClickListener(listener)
    }

    fun setVisibility(button: ButtonShorthand, visibility: Int) {
        // Expects View.VISIBLE, INVISIBLE or GONE and applies it to the whole compound button,
        // image and text together.
        mMapViews[button]?.visibility = visibility
    }

    fun getButton(button: ButtonShorthand): ImageButtonWithText {
        // The non-null assertion relies on init() having stored an entry for every enum value.
        return mMapViews[button]!!
    }

}
