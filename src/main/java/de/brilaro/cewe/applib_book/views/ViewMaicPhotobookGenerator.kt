/*
 * A FrameLayout that shows a progress screen while a photobook project is generated from the media
 * of an event. runAutogenerator stores the event id and then, through the view's thread helper,
 * loads the event's images. It keeps the screen on, starts a thread that cycles through info
 * texts, and runs the autogenerator, whose progress callback drives the progress bar on the main
 * thread. The built book or the caught error is handed to the public callbacks. reinit replaces
 * all child views, so a configuration change saves this view's state first and restores it onto
 * the new children.
 */
package de.brilaro.cewe.applib_book.views

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.utils.UtilBundle
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.MaicPhotobookGeneratorBinding
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.UtilDisplay
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.view_utils.ViewState
import kotlin.math.max

class ViewMaicPhotobookGenerator @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attr, style) {

    data class GeneratorConfig(
        val articleId: Int,
        val designStyle: String
    )

    companion object {
        private const val INFO_TEXT_EXTRA_TIME_CHARS_BASELINE = 55
        private const val INFO_TEXT_EXTRA_TIME_PER_CHAR = 100L
        /**
         * Pause in milliseconds between info text changes in the info text thread, so each text
         * stays for 8 seconds.
         */
        private const val INFO_TEXT_INTERVAL = 8_000L

    }

    /**
     * Used when runAutogenerator is called without a config; the article id is looked up once,
     * when the view is constructed.
     */
    private val defaultGeneratorConfig = GeneratorConfig(
        articleId = UtilPhotobook.getDefaultPhotobookArticleId(context),
        designStyle = "125115"
    )

    private lateinit var productImage: ViewMaicAutogeneratorEvent
    private lateinit var infoText: TextView
    private lateinit var progress: ProgressBar
    /**
     * Kept in the saved state so the event images can be reloaded after a restore.
     */
    private var mCurrentMaicEvent: String? = null

    /**
     * Both callbacks are invoked directly from the generation block, not posted to the main
     * thread.
     */
    var onGenerationComplete: ((CWProjectBook) -> Unit)? = null
    var onGenerationFailed: ((Throwable) -> Unit)? = null

    init {
        // reinit must come first because it assigns the lateinit fields used here.
        reinit()
        progress.progress = 0
    }

    fun reinit() {
        // Clears the previous layout so repeated calls do not stack inflated copies.
        removeAllViews()

        val binding = MaicPhotobookGeneratorBinding.inflate(
            LayoutInflater.from(context), this, false
        )
        addView(binding.root)

        productImage = binding.event
        productImage.setTextVisible(false)

        progress = binding.progress
        infoText = binding.infoText
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // State is captured before reinit throws away the old progress bar, then applied to the
        // newly inflated one.
        val bundle = this.onSaveInstanceState()
        reinit()
        this.onRestoreInstanceState(bundle)
    }

    /**
     * Children are not frozen on their own; the progress bar's state travels inside this view's
     * bundle instead.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    override fun onSaveInstanceState(): Parcelable = UtilBundle.BundleBuilder(null)
        .putParcelable("super", super.onSaveInstanceState())
        .putParcelable("progress", ViewState.save(progress))
        .putString("event", mCurrentMaicEvent)
        .bundle

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Assumes the Bundle built by onSaveInstanceState; any other Parcelable fails this cast.
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("super"))

        ViewState.restore(progress, bundle.getParcelable<Parcelable>("progress") as Bundle?)

        val eventId = bundle.getString("event")
        mCurrentMaicEvent = eventId
        // The lookup in setMaicEventImages may block, so it is forked off instead of running
        // inline.
        if (eventId != null) {
            getViewThreads(this).forkIgnoreInterrupt {
                setMaicEventImages(eventId)
            }
        }
    }

    @Throws(InterruptedException::class)
    fun setMaicEventImages(maicEventId: String) {
        val maicService = MaicService.getInstance(context)
        // An unknown id throws here, before the try block in runAutogenerator, so
        // onGenerationFailed is not called for it.
        val maicEvent = maicService.getEvent(maicEventId) ?: throw RuntimeException(
            "event not found: $maicEventId"
        )

        // Only the view updates are posted to the main thread; the event lookup stays on the
        // calling thread.
        main.runLater {
            productImage.setNumPreviews(maicEvent.getMedia().size)
            productImage.setEvent(maicEvent)
        }
    }

    fun runAutogenerator(
        maicEventId: String,
        config: GeneratorConfig = this.defaultGeneratorConfig,
    ) {
        // Set before the work starts, so a state save during generation still records the event.
        mCurrentMaicEvent = maicEventId

        getViewThreads(this).switchThreadIgnoreInterrupt {
            GlobalErrorQueue.call(context) {
                setMaicEventImages(maicEventId)
                var infoTextThread: Thread? = null

                try {
                    post {
                        UtilDisplay.keepScreenOn(context)
                    }

                    Tracking.logAction(
                        TrackingAction(
                            "MAIC_photobook_tap_tap_wow_started",
                            ActionType.LOG_ONLY
                        )
                    )

                    // Assigned inside try so the finally block can stop the thread even when
                    // generation throws.
                    infoTextThread = startInfoTextThread()

                    // then autogenerator
                    val book = Autogenerator.autoGenerateProject(
                        context,
                        config.articleId,
                        maicEventId,
                        config.designStyle,
                        object : ProgressCallback<Float> {
                            override fun notifyProgress(progress: Float?) {
                                main.runLater {
                                    // The callback reports a fraction, which is scaled to the
                                    // bar's range; for example 0.42 becomes 42.
                                    this@ViewMaicPhotobookGenerator.progress.progress =
                                        (progress!! * 100).toInt()
                                }
                            }

                            // Generation cannot be cancelled through this callback.
                            override fun interrupt() {}
                            override fun isInterrupted(): Boolean = false
                        }
                    )

                    onGenerationComplete?.invoke(book)
                } catch (e: Throwable) {
                    onGenerationFailed?.invoke(e)
                } finally {
                    // Interrupting ends the info text loop by breaking its sleep.
                    if (infoTextThread != null && !infoTextThread.isInterrupted) {
                        infoTextThread.interrupt()
                    }
                    post {
                        UtilDisplay.clearScreenOn(context)
                    }
                }
            }
        }
    }

    // cycles through the progress texts until the thread is interrupted
    private fun startInfoTextThread(): Thread = Forked.fork {
        // Starts at -1 so the first increment shows step 0.
        var step = -1
        while (true) {
            step++
            val progressText = ProgressText.fromStep(step)
            main.runLater {
                infoText.text = progressText.getText(context)
            }

            try {
                Thread.sleep(INFO_TEXT_INTERVAL)
            } catch (e: InterruptedException) {
                // An interrupt during the sleep is the only way out of the loop.
                break
            }
        }
    }

    data class ProgressText(
        @StringRes val text: Int
    ) {
        companion object {
            private val steps: Array<ProgressText> = arrayOf(
                ProgressText(de.brilaro.cewe.applib.book.R.string.cfb_creator_progress_step_0),
                ProgressText(de.brilaro.cewe.applib.book.R.string.cfb_creator_progress_step_1),
                ProgressText(de.brilaro.cewe.applib.book.R.string.cfb_creator_progress_step_2),
                ProgressText(de.brilaro.cewe.applib.book.R.string.cfb_creator_progress_step_3),
                ProgressText(de.brilaro.cewe.applib.book.R.string.cfb_creator_progress_step_4)
            )

            fun fromStep(step: Int): ProgressText {
                // The modulo wraps the steps around; step 7 with 5 entries picks index 2.
                return steps[step % steps.size]
            }
        }

        fun getText(context: Context): String {
            return context.resources.getString(text)
        }

        /**
         * Each character past the 55-character baseline adds 100 ms; a 75-character text gives 20
         * excess characters, so 2000 ms.
         */
        fun getExtraTime(context: Context): Long {
            val excessChars =
                max(0, getText(context).length - INFO_TEXT_EXTRA_TIME_CHARS_BASELINE)

            return excessChars * INFO_TEXT_EXTRA_TIME_PER_CHAR
        }
    }
}
