package de.brilaro.cewe.applib.core.ui.task.workspace

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View

import com.goodiebag.pinview.Pinview

/**
 * Pinview that reports the start of editing and the confirmation via enter key.
 */
class CMPPinView : Pinview {

    private var mOnDoneListener: OnDoneListener? = null
    private var mOnStartListener: OnStartListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Every time the view gains focus counts as a start of editing, so the start listener can fire
     * more than once.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        super.onFocusChange(v, hasFocus)
        if (hasFocus) {
            mOnStartListener?.onStart(this)
        }

    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Keys that the base Pinview consumes are never reported as done.
        if (super.onKey(v, keyCode, event))
            return true

        // Only the release of Enter counts, so a single key press reports done once and not on
        // both down and up.
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            mOnDoneListener?.onDone(this)
            return true
        }
        return false
    }

    fun setOnStartListener(listener: OnStartListener?) {
        this.mOnStartListener = listener
    }

    fun setOnDoneListener(listener: OnDoneListener?) {
        this.mOnDoneListener = listener
    }

    /**
     * Interface for receiving callback when PinView has been started editing
     *
     */
    interface OnStartListener {
        fun onStart(v: CMPPinView)
    }

    /**
     * Interface for receiving callback when PinView has been finished entering value
     *
     */
    interface OnDoneListener {
        fun onDone(v: CMPPinView)
    }

}
