/*
 * A FrameLayout that shows a grid of tappable device-name suggestions, fetched from a WCI instance
 * for a search query. The init block reads style attributes and calls initLayout, which builds the
 * rows and suggestion views once. setSuggestionsFromQuery runs the lookup inside the block given
 * to switchThread. setSuggestions then writes the names into the existing views on the main
 * thread, and callback is notified afterwards. Selection is kept both in each view's isSelected
 * flag and in mSelectedDevice, so a highlight survives a refresh whenever the same name comes
 * back.
 */
package de.brilaro.applib_mobilecase.device_selection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.cewe.applib.core.utils.Compat
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.wci.WCI
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.lang.InterruptedRuntimeException
import de.brilaro.dsError.UtilDSError
import kotlin.math.ceil
import kotlin.math.min

open class ViewDeviceSelectionSuggestions @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    protected val suggestion_text_id = R.id.device_selection_suggestion_text
    protected var wci: WCI

    /**
     * The lock covers only scheduling the lookup; the lookup itself runs later inside the
     * switchThread block.
     */
    @Synchronized
    fun setSuggestionsFromQuery(query_: String?) {
        var query = query_

        // Queries shorter than three characters, including "", are treated as null, which also
        // tells setSuggestions that the search is empty.
        if (query != null && query.length < 3) {
            query = null
        }

        getViewThreads(this).switchThread {
            try {
                UtilDSError.handle(context, true) {
                    val suggestions = wci.getDeviceNames(query)
                    setSuggestions(suggestions, query == null)
                    getViewThreads(this).main {
                        if (callback != null) {
                            callback!!.onNewSuggestions()
                        }
                    }
                }
            } catch (e: Throwable) {
                // Interrupted lookups end silently; any other error reaches the listener on the
                // main thread.
                if (Interrupt.traceContainsInterrupt(e)) return@switchThread
                getViewThreads(this).main { onError(e) }
            }
        }
    }

    /**
     * When the search is empty and mInitDevice is set, slot 0 shows the init device and j shifts
     * the list down by one; if that device shows up in the list, j drops back to 0 so it is not
     * shown twice. Example: init "A", suggestions ["B","A","C"] and three views give "A", "B",
     * "C". Views are hidden once i reaches suggestions.size, with the offset not counted.
     */
    protected fun setSuggestions(suggestions: Array<String>, searchEmpty: Boolean) {
        getViewThreads(this).main {
            var i = 0
            // Offset into suggestions while the init device takes the first slot
            var j = 0
            for (v in suggestionViews) {
                if (i >= suggestions.size) {
                    v.visibility = View.INVISIBLE
                    v.isSelected = false
                } else {
                    if (i == 0 && searchEmpty && mInitDevice != null) {
                        v.findViewById<TextView>(suggestion_text_id).text = mInitDevice
                        j++
                    } else {
                        if (j == 1 && suggestions[i - j] == mInitDevice) {
                            j--
                        }
                        v.findViewById<TextView>(suggestion_text_id).text = suggestions[i - j]
                    }
                    v.visibility = View.VISIBLE
                    // A view is marked selected when its text matches mSelectedDevice, so a user's
                    // earlier pick stays highlighted after new results arrive.
                    v.isSelected =
                        v.findViewById<TextView>(suggestion_text_id).text == mSelectedDevice
                }
                i++
            }
        }
    }

    var callback: Listener? = null

    protected lateinit var suggestionViews: Array<View>
    protected lateinit var layout: LinearLayout
    protected lateinit var layoutRows: Array<LinearLayout>
    protected var numSuggestions = 0
    protected var numColumns = 0
    protected var suggestionMaxWidth = 0
    protected var suggestionsPerRow = 0
    /**
     * Device name whose view is marked selected; set by setInitAndCurrentDevice and by clicks.
     */
    protected var mSelectedDevice: String? = null
    /**
     * Shown in the first slot whenever the query is empty.
     */
    protected var mInitDevice: String? = null


    /**
     * onError is posted to the main thread; onNewSuggestions is called after a lookup and after a
     * click.
     */
    interface Listener {
        fun onError(err: Throwable)
        fun onNewSuggestions()
    }

    fun setInitAndCurrentDevice(initDevice: String?, currentDevice: String?) {
        mInitDevice = initDevice
        mSelectedDevice = currentDevice
    }

    /**
     * Returns the text of the last selected view, or null when no view is selected.
     */
    fun getSelectedSuggestion(): String? {
        var suggestion: String? = null
        for (v in suggestionViews) {
            if (v.isSelected) {
                suggestion =
                    v.findViewById<TextView>(suggestion_text_id).text as String
            }
        }
        return suggestion
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val selfWidth = width - (paddingLeft + paddingRight + layout.paddingLeft + layout.paddingRight)
        // Example: a width of 1000 with 40 of padding gives 960; with 3 per row that is 320, below
        // the 500 cap, so each row becomes 960 wide.
        val suggestionWidth = min((selfWidth / suggestionsPerRow), suggestionMaxWidth)

        // Apply suggestion widths to the rows
        for (lrow in layoutRows) {
            lrow.layoutParams.width = suggestionWidth * suggestionsPerRow
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    protected fun onError(err: Throwable) {
        if (callback != null) {
            callback!!.onError(err)
        }
    }

    /**
     * Every view is cleared first, so at most one suggestion stays selected, and mSelectedDevice
     * is updated so the next setSuggestions keeps the highlight. The listener runs before the
     * keyboard is hidden.
     */
    protected fun onClickSuggestion(v: View) {
        // Deselect all suggestions
        for (vSug in suggestionViews) {
            vSug.isSelected = false
        }
        v.isSelected = true

        // Set mSelectedDevice to selected device
        mSelectedDevice = v.findViewById<TextView>(suggestion_text_id).text.toString()

        // Hide keyboard
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (callback != null) {
            callback!!.onNewSuggestions()
        }

        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    protected fun initLayout() {
        // Inflate layout
        layout = LayoutInflater.from(context).inflate(
            R.layout.device_selection_suggestions,
            this,
            false
        ) as LinearLayout
        addView(layout)

        // Create rows
        val maxRows =
            (numSuggestions + numColumns - 1) / numColumns // Round up when devided by numCols
        layoutRows = Array(maxRows) { LinearLayout(context) }
        for (i in 0 until maxRows) {
            layoutRows[i].orientation = LinearLayout.HORIZONTAL
            layout.addView(layoutRows[i])
        }

        // Calculate the number of suggestions per row needed to arrange numSuggestions suggestions in the rows
        suggestionsPerRow =
            ceil(numSuggestions.toDouble() / layoutRows.size.toDouble()).toInt()

        // Create suggestion views
        val spacing = context.resources.getDimensionPixelSize(R.dimen.defaultPadding)
        suggestionViews = Array(numSuggestions) { i ->
            // Add button to row
            val suggestionRow = layoutRows[i / suggestionsPerRow]
            val button: View = LayoutInflater.from(context).inflate(
                R.layout.device_selection_suggestion,
                suggestionRow,
                false
            )
            // Each button is inflated from the same layout, so each one gets a fresh generated id
            // to keep the ids distinct.
            button.id = Compat.generateViewId()
            suggestionRow.addView(button)

            // Set onClick listener
            button.setOnClickListener { v -> onClickSuggestion(v) }

            // Add spacing
            if (i % suggestionsPerRow != 0) {
                val layoutParams = button.layoutParams as MarginLayoutParams
                layoutParams.leftMargin = spacing
            }
            button
        }
    }

    /**
     * If the attributes are missing, the defaults are 6 suggestions, 2 columns and a 500 px max
     * width. Recycling happens in finally even if reading fails. initLayout must run after these
     * values are set, because it sizes rows and views from them. An InterruptedException from
     * creating the WCI is rethrown unchecked.
     */
    init {
        try {
            wci = WCIFactory.createWCI(context)

            // Obtain style
            val attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.ViewDeviceSelectionSuggestions,
                defStyleAttr,
                R.style.DefaultDeviceSelectionStyle
            )

            // Read properties
            try {
                numSuggestions =
                    attributes.getInt(R.styleable.ViewDeviceSelectionSuggestions_numSuggestions, 6)
                numColumns =
                    attributes.getInt(R.styleable.ViewDeviceSelectionSuggestions_numColumns, 2)
                suggestionMaxWidth =
                    attributes.getDimensionPixelSize(R.styleable.ViewDeviceSelectionSuggestions_suggestion_max_width, 500)

            } finally {
                attributes.recycle()
            }

            // Init layout
            initLayout()
        } catch (e: InterruptedException) {
            throw InterruptedRuntimeException(e)
        }
    }
}
