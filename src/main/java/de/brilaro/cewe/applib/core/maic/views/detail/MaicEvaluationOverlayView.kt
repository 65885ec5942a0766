/*
 * Frame layout for the evaluation overlay. prepareProgress resets a determinate bar to zero with
 * the given max and returns a callback that maps fractional progress onto that bar. showError
 * hides the progress frame and shows an error message instead. The callback posts its updates to
 * the view's thread, so background work can call it; call prepareProgress first so that max is
 * set.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.MaicEvaluationOverlayBinding
import de.brilaro.core.lang.ProgressCallback

class MaicEvaluationOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private val binding = MaicEvaluationOverlayBinding.inflate(LayoutInflater.from(context), this, true)

    val maicEvaluationCancel: TextView = binding.maicEvaluationCancel

    fun prepareProgress(max: Int): ProgressCallback<Float> {
        binding.apply {
            maicEvaluationProgress.isIndeterminate = false
            maicEvaluationProgress.progress = 0
            maicEvaluationProgress.max = max
            maicEvaluationTitle.text = context.resources.getString(R.string.maic_loading_info)
            maicEvaluationProgressText.text = context.resources.getString(R.string.maic_loading_subtitle, maicEvaluationProgress.progress, maicEvaluationProgress.max)
        }
        return progressHandler
    }

    fun showError() {
        binding.apply {
            maicEvaluationProgressFrame.isVisible = false
            maicEvaluationErrorText.text = context.resources.getString(R.string.maic_loading_error)
            maicEvaluationErrorFrame.isVisible = true
        }
    }

    private val progressHandler: ProgressCallback<Float> = object : ProgressCallback<Float> {
        override fun notifyProgress(progress: Float?) {
            // Null progress is ignored.
            progress?.let {
                post {
                    // Progress is a fraction of max; for example, max 40 and 0.25 give 10, and the
                    // subtitle is formatted with 10 and 40.
                    binding.maicEvaluationProgress.progress = (binding.maicEvaluationProgress.max * progress).toInt()
                    binding.maicEvaluationProgressText.text = context.resources.getString(R.string.maic_loading_subtitle, binding.maicEvaluationProgress.progress, binding.maicEvaluationProgress.max)
                }
            }
        }

        override fun isInterrupted(): Boolean {
            TODO("Not yet implemented")
        }

        override fun interrupt() {
            TODO("Not yet implemented")
        }
    }
}
