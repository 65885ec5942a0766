/*
 * Compound view that inflates its layout into itself, relays the inner seek bar's events to a
 * replaceable listener and shows a 0..max range with the upper bound as a label. Callers set the
 * range and start value through update and toggle the view with show and hide. Visibility, max and
 * progress are saved to a Bundle and restored through update, so restoring follows the same path
 * as a normal setup. ReductionMode maps an article category to how images may be reduced.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import de.brilaro.cewe.applib.core.databinding.MaicImageReductionBarBinding
import de.brilaro.cewe.resources.ArticleCategory

class MaicImageReductionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var onCloseClickListener: View.OnClickListener? = null
    /**
     * Read at event time, so it can be set or replaced at any moment; while it is null, seek bar
     * events are dropped.
     */
    var onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener? = null

    /**
     * attachToRoot is true, so the inflated layout becomes a child of this FrameLayout.
     */
    private val binding =
        MaicImageReductionBarBinding.inflate(LayoutInflater.from(context), this, true)

    val progress: Int get() = binding.maicReductionBarReductionSeekbar.progress

    init {
        // A fixed inner listener is registered once and forwards every callback, so swapping
        // onSeekBarChangeListener never needs to re-register on the SeekBar.
        binding.maicReductionBarReductionSeekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onSeekBarChangeListener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    fun hide() {
        visibility = View.GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    /**
     * Max is set before progress because SeekBar clamps progress to the current max; with an old
     * max of 20 and update(40, 30), setting progress first would leave it at 20.
     */
    fun update(max: Int, recommended: Int) {
        binding.maicReductionBarReductionSeekbar.max = max
        binding.maicReductionBarReductionSeekbar.progress = recommended
        binding.maicImageReductionBarMinCount.text = "0"
        binding.maicImageReductionBarMaxCount.text = max.toString()
    }

    /**
     * Returns a Bundle that wraps the superclass state, so onRestoreInstanceState must receive
     * that same Bundle form.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("super", super.onSaveInstanceState())
        bundle.putBoolean("visible", visibility == View.VISIBLE)
        bundle.putInt("max", binding.maicReductionBarReductionSeekbar.max)
        bundle.putInt("progress", binding.maicReductionBarReductionSeekbar.progress)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any other Parcelable type throws IllegalArgumentException.
        require(state is Bundle)
        super.onRestoreInstanceState(state.getParcelable("super"))
        // Reuses update so the max-before-progress order and the labels are restored too.
        update(state.getInt("max"), state.getInt("progress"))
        if (state.getBoolean("visible")) {
            show()
        } else {
            hide()
        }
    }

    /**
     * Each subclass is a fresh instance per call and has no equals override, so compare modes by
     * type, not by equality.
     */
    sealed class ReductionMode {
        class None : ReductionMode()
        class Normal : ReductionMode()
        class FixedSize(val count: Int) : ReductionMode()

        companion object {
            /**
             * Null gives None, PureBook gives FixedSize(22), any photobook size category gives
             * Normal, and every other category gives None.
             */
            fun from(articleCategory: ArticleCategory?): ReductionMode {
                if (articleCategory == null) {
                    return None()
                }
                return if (ArticleCategory.PureBook == articleCategory) {
                    FixedSize(22)
                } else if (ArticleCategory.isPhotobookSizeCategory(articleCategory)) {
                    Normal()
                } else {
                    None()
                }
            }
        }
    }
}
