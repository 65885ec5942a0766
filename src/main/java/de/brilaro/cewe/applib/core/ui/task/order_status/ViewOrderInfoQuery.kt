/*
 * Provides an input view for an order id that reformats the text as the user types and runs a
 * query action for ids that match ORDER_ID_PATTERN. A text watcher keeps a single dash at index 6
 * and re-checks the id after every edit. The select button and the keyboard's Enter, Done and Next
 * actions both go through tryDisposeQueryStatusAction, which is debounced. The setPresetOrderId
 * overloads fill the field from an intent extra, from a saved id or from LastOrderFile, in that
 * order of precedence.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.databinding.OrderinfoqueryBinding
import de.brilaro.cewe.applib.core.ui.task.order_status.util.BasicEditTextActionModeCallback
import de.brilaro.cewe.applib.core.ui.task.order_status.util.LastOrderFile
import de.brilaro.cewe.applib.core.ui.task.order_status.util.ORDER_ID_PATTERN
import de.brilaro.cewe.applib.core.utils.DebounceLock

/**
 * `ViewOrderInfoQuery` implements a custom view containing a text edit for xtci order ids and a select button
 * to trigger the query action. Please note that the select button is initially disabled. Only when the text directly
 * matches the pattern {@link #ORDER_ID_PATTERN}, the button is enabled.
 */
class ViewOrderInfoQuery @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    private val binding: OrderinfoqueryBinding
    /**
     * Shared by the button and the editor action, so a tap and an Enter arriving close together go
     * through the same debounce.
     */
    private val mQueryLock: DebounceLock

    /**
     * Setting this to null makes both triggers do nothing; any other lambda replaces the default
     * that opens OrderInfoActivity.
     */
    var queryOrderStatusAction: ((String) -> Unit)? = null

    val lastOrderId: String?
        get() {
            return lastCompleteOrderId
        }

    private var lastCompleteOrderId: String?

    private var presetOrderId: String? = null

    /**
     * configureEditText runs before validateInput and the presets, so the dash formatting and the
     * button state apply to every later setText.
     */
    init {
        binding = OrderinfoqueryBinding.inflate(LayoutInflater.from(context), this, true)

        lastCompleteOrderId = null

        mQueryLock = DebounceLock()

        this.configureEditText()

        this.queryOrderStatusAction = { order_id -> OrderInfoActivity.start(context, order_id) }

        binding.select.setOnClickListener(OnClickListener { tryDisposeQueryStatusAction() })

        this.validateInput()
        binding.editOrderId.requestFocus()
    }


    /**
     * A null id leaves the field unchanged; any other id passes through the text watcher, so
     * "123456" is shown as "123456-".
     */
    fun setPresetOrderId(order_id: String?) {
        order_id ?: return
        binding.editOrderId.setText(order_id)
    }

    val cursorPosition: Int
        get() {
            return binding.editOrderId.getSelectionStart()
        }

    /**
     * The intent's "value" extra wins only once: the intent is marked "handled", so a later call
     * with the same intent falls back to savedOrderId, then to the last order file. Only the file
     * case selects the whole text, and only the intent case opens OrderInfoActivity.
     */
    fun setPresetOrderId(intent: Intent, savedOrderId: String?) {
        var presetOrderId = intent.getStringExtra("value")
        val markFull: Boolean
        val startActivity: Boolean

        if (!intent.getBooleanExtra("handled", false) && presetOrderId != null) {
            intent.putExtra("handled", true)
            markFull = false
            startActivity = true
        } else if (savedOrderId != null) {
            presetOrderId = savedOrderId
            markFull = false
            startActivity = false
        } else {
            presetOrderId = LastOrderFile.getLastOrderFromFile(context)
            markFull = presetOrderId != null
            startActivity = false
        }

        setPresetOrderId(presetOrderId)
        if (markFull) markOrderIdFull()
        // presetOrderId is non-null in the only branch that sets startActivity.
        if (startActivity) OrderInfoActivity.start(context, presetOrderId!!)
    }

    fun markOrderIdFull() {
        binding.editOrderId.selectAll()
    }

    /**
     * The non-persistent string takes precedence; if both are null, the current text is kept.
     */
    fun handleSavedInstances(persistent_string: String?, nonpers_string: String?) {
        if (nonpers_string == null) {
            if (persistent_string != null) {
                binding.editOrderId.setText(persistent_string)
            }
        } else {
            binding.editOrderId.setText(nonpers_string)
        }
    }

    fun getcurrentOrderId(): String? {
        val editable = binding.editOrderId.editableText
        return editable?.toString()
    }


    /**
     * Returns true only if the debounced block ran before tryDebounced returned; the editor action
     * listener uses this to consume the key event.
     */
    private fun tryDisposeQueryStatusAction(): Boolean {
        var called = false

        val action = queryOrderStatusAction
        if (isValidInput && action != null) {

            mQueryLock.tryDebounced(500) {
                action(inputOrderId)
                called = true
            }
        }

        return called
    }

    private val inputOrderId: String
        get() {
            val s = binding.editOrderId.text
            return s?.toString() ?: ""
        }

    private val isValidInput: Boolean
        get() {
            return ORDER_ID_PATTERN.matches(inputOrderId)
        }

    private fun validateInput() {
        binding.select.isEnabled = this.isValidInput
    }

    private fun configureEditText() {
        // Customised action modes apply to selection and, from API 23 where the setter exists, to
        // insertion as well.
        binding.editOrderId.customSelectionActionModeCallback = BasicEditTextActionModeCallback()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.editOrderId.customInsertionActionModeCallback = BasicEditTextActionModeCallback()
        }

        binding.editOrderId.setOnEditorActionListener { v, actionId, event ->
            ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                    || actionId in arrayOf(EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT)) &&
                    tryDisposeQueryStatusAction()
        }


        binding.editOrderId.addTextChangedListener(object : TextWatcher {
            var deleteBeforeDash = false
            var mDashHasBeenAutomaticallyDeleted = false
            var mDashHasBeenAutomaticallySet = false
            // Records that a single deleted character was a dash, so afterTextChanged can treat it
            // as a backspace over the dash.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (count == 1 && s[start] == '-') {
                    deleteBeforeDash = true
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                /* nop */
            }

            // Each change to s inside this method calls the watcher again; the two flags stop the
            // nested calls from undoing the edit that is in progress. A dash anywhere else, e.g.
            // "12-3", is removed and gives "123".
            override fun afterTextChanged(s: Editable) {
                if (s.contains('-') && !mDashHasBeenAutomaticallySet) {
                    if (s.length != 7 || s.indexOf('-') != 6) { // keep a dash that sits where it is inserted automatically
                        mDashHasBeenAutomaticallyDeleted = true
                        s.delete(s.indexOf('-'), s.indexOf('-') + 1)
                        deleteBeforeDash = false
                        mDashHasBeenAutomaticallyDeleted = false
                    }
                }
                if (!s.contains('-')) {
                    // Six or more characters with no dash get one at index 6: "1234567" becomes
                    // "123456-7".
                    if (s.length > 5) {
                        mDashHasBeenAutomaticallySet = true
                        s.insert(6, "-")
                        mDashHasBeenAutomaticallySet = false
                    }
                    // Backspacing the dash of "123456-": the dash is re-inserted, index 5 is
                    // deleted, and the nested call removes the now misplaced dash, leaving
                    // "12345".
                    if (deleteBeforeDash && !mDashHasBeenAutomaticallyDeleted) {
                        deleteBeforeDash = false
                        s.delete(5, 6)
                    }
                }
                validateInput()
            }
        })
    }
}
