/*
 * Turns seek bar progress into a total page count through AdapterConfigurePages and shows that
 * count in the config text at once. Selecting the count goes through sliderDebounce.
 */
package de.brilaro.cewe.applib_book.autogenerator

import android.widget.SeekBar
import de.brilaro.cewe.applib_book.views.sliderbar.AdapterConfigurePages

class ViewAutoGenConfigurePagesSetAdapterClosure internal constructor(
    private val adapter: AdapterConfigurePages,
    private val configurePages: ViewAutoGenConfigurePages
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val pageCount = adapter.getTotalPages(progress)
        configurePages.updateConfigText(pageCount)

        // debounce slider changes before selecting the page count
        configurePages.sliderDebounce.run { configurePages.selectPageCount(pageCount, progress) }
    }

    /**
     * Touch start and stop need no handling, because every change arrives through
     * onProgressChanged whatever fromUser says.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
