/*
 * A TextInputLayout whose setters configure its inner EditText through a TriggerValue, which
 * addView fills when the EditText child arrives. It reports loss of focus to inputDoneListener. It
 * hides the error area when the error is cleared, unless preserveErrorSpacing is set. It saves
 * both its own state and the EditText's state in one Bundle. It can strip emoji from typed text
 * with a private InputFilter.
 */
package de.brilaro.cewe.applib.core.ui.form

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilEmojiCleaner
import de.brilaro.core.concurrent.TriggerValue

class TextInputWithHint @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextInputLayout(context, attrs, defStyleAttr), IErrorSettable {
    /**
     * Filled by addView. Every setter goes through then on this value, so setters can run before
     * the EditText child is added, as setDisallowEmoji does from the init block.
     */
    private val deferredEditText: TriggerValue<EditText> = TriggerValue()
    /**
     * When true, setError(null) leaves the error area enabled, so the space it reserves stays in
     * the layout.
     */
    private var preserveErrorSpacing = false

    /**
     * A Listener which is called when the input is completed. "Completed" means the edit text view
     * was focused and is now unfocused.
     */
    public var inputDoneListener: OnInputDoneListener? = null

    init {
        // Both attributes default to false, and the typed array is recycled once they are read.
        context.obtainStyledAttributes(attrs, R.styleable.TextInputWithHint, 0, 0).also {
            setDisallowEmoji(it.getBoolean(R.styleable.TextInputWithHint_disallowEmoji, false))
            preserveErrorSpacing = it.getBoolean(R.styleable.TextInputWithHint_preserveErrorSpacing, false)
            it.recycle()
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Only EditText children are captured and given the focus listener; other children are
        // just added.
        if (child is EditText) {
            child.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    // The listener receives this layout, not the EditText that lost focus.
                    inputDoneListener?.onInputDone(this)
                }
            }

            deferredEditText.set(child)
        }
        super.addView(child, index, params)
    }

    override fun setError(errorText: CharSequence?) {
        // The same error again returns at once and leaves the layout untouched.
        if (error == errorText) {
            return
        }
        // With preserveErrorSpacing false, setError(null) turns the error area off first, so its
        // reserved space goes away.
        if (!preserveErrorSpacing && errorText == null) {
            isErrorEnabled = false
        }
        super.setError(errorText)
    }

    fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
        deferredEditText.then { editText ->
            editText.setOnEditorActionListener(l)
        }
    }

    fun setLongpressEnabled(enabled: Boolean) {
        deferredEditText.then { editText ->
            editText.isLongClickable = enabled
        }
    }

    fun setText(value: CharSequence?) {
        deferredEditText.then { editText ->
            // set the text without playing the hint animation
            val hintEnabled = isHintAnimationEnabled
            isHintAnimationEnabled = false
            editText.setText(value)
            // The previous animation setting is restored, so later changes behave as before.
            isHintAnimationEnabled = hintEnabled
        }
    }

    /**
     * Reads editText directly rather than through the deferred value, so it returns "" until an
     * EditText child exists.
     */
    fun getText(): String = editText?.text?.toString() ?: ""

    fun addTextChangedListener(textWatcher: TextWatcher?) {
        deferredEditText.then { text -> text.addTextChangedListener(textWatcher) }
    }

    /**
     * Removes every filter of type T, then appends the new one. For example, [LengthFilter(10),
     * EmojiFilter] with setMaxTextLength(20) gives [EmojiFilter, LengthFilter(20)]. A null
     * argument only removes.
     */
    private inline fun <reified T : InputFilter> EditText.setTypedFilter(inputFilter: T?) {
        setFilters((filters.filter { it !is T } + listOfNotNull(inputFilter)).toTypedArray())
    }

    fun setDisallowEmoji(disallow: Boolean) {
        deferredEditText.then {
            it.setTypedFilter(if (disallow) EmojiFilter() else null)
        }
    }

    fun setMaxTextLength(length: Int) {
        deferredEditText.then {
            // A negative length removes the length limit, while 0 lets no text be entered.
            it.setTypedFilter(if (length >= 0) InputFilter.LengthFilter(length) else null)
        }
    }

    fun setInputType(value: Int) {
        deferredEditText.then {
            it.inputType = value
        }
    }

    fun setImeOptions(value: Int) {
        deferredEditText.then {
            it.imeOptions = value
        }
    }

    fun setFocusNext(nextView: View) {
        deferredEditText.then {
            // This replaces any editor action listener set by setOnEditorActionListener or
            // setFocusDone. Only IME_ACTION_NEXT is consumed; other actions return false.
            it.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    nextView.requestFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    fun setFocusDone() {
        deferredEditText.then {
            // Every action id is consumed after the keyboard is closed.
            it.setOnEditorActionListener { v, _, _ ->
                UtilsAndroid.closeKeyboard(context, v.windowToken)
                true
            }
        }
    }

    fun setSingleLine(singleLine: Boolean) {
        deferredEditText.then {
            it.setSingleLine(singleLine)
        }
    }

    fun setMinWidth(value: Int) {
        deferredEditText.then { it.minWidth = value }
    }


    fun setEllipsize(value: TextUtils.TruncateAt?) {
        deferredEditText.then {
            it.ellipsize = value
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // onRestoreInstanceState expects exactly this Bundle with these two keys.
        val bundle = Bundle()
        bundle.putParcelable("editText", editText?.onSaveInstanceState())
        bundle.putParcelable("super", super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any state other than a Bundle throws.
        if (state !is Bundle) {
            throw IllegalStateException("Check failed.")
        }
        editText?.onRestoreInstanceState(state.getParcelable("editText"))
        return super.onRestoreInstanceState(state.getParcelable("super"))
    }

    /**
     * This filter prevents users from entering emojis into the [TextInputWithHint]s.
     */
    private class EmojiFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Only the inserted slice from start to end is checked; dest is ignored.
            val inputString: String = source.subSequence(start, end).toString()
            val cleanedString = UtilEmojiCleaner.withoutEmojis(inputString)
            // Returning null keeps the input as typed; otherwise the cleaned text replaces the
            // whole inserted slice.
            return if (inputString == cleanedString) {
                null
            } else {
                cleanedString
            }
        }
    }

    interface OnInputDoneListener {
        fun onInputDone(v: View?)
    }
}
