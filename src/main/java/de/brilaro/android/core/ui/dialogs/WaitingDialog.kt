/*
 * Shows a modal, fullscreen-themed dialog with a fading progress view while background work runs,
 * and closes it once every holder has released it. A reference count drives it: the constructor
 * takes the first reference and shows the dialog, and the last release fades the view out and then
 * dismisses it. The forProgressRunnable family forks a thread, hands the dialog to the job as its
 * progress callback and releases the dialog when the job ends. A shared stack of open dialogs
 * hides the progress indicator of each one covered by a newer dialog.
 */
package de.brilaro.android.core.ui.dialogs

import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import de.brilaro.android.core.R
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.SimpleCondition
import de.brilaro.core.log.Log
import std.Optional
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Displays a modal dialog with a progress indicator while work is running.
 */
@Suppress("unused")
class WaitingDialog @JvmOverloads constructor(private val context: Context, cancelable : Boolean=false, message: CharSequence? = context.getText(R.string.please_wait), thread: Thread? = null, overrides : ColorOverrides? = null) : ProgressWithTextCallback {
    class ColorOverrides{
        var spinnerColor:Int = 0
            private set

    }
    /**
     * The job gets the dialog itself as callback, so it can update text and progress and poll
     * isInterrupted.
     */
    fun interface ProgressRunnable {
        fun run(callback: ProgressWithTextCallback)
    }
    /**
     * The dialog is shown when this goes from 0 to 1 and dismissed when it returns to 0; a
     * dismissal while it is above 0 is handled as a cancellation.
     */
    private val mRefCount: AtomicInteger = AtomicInteger()
    private val mWasDismissed : AtomicBoolean = AtomicBoolean()
    private lateinit var mWaitingView:WaitingView
    private val mColorOverrides : Optional<ColorOverrides> = Optional.some(overrides)
    private lateinit var mDialog: android.app.Dialog
    private var mOnCancel: Runnable? = null
    private var mOnDismiss: Runnable? = null
    /**
     * Set only by interrupt() and read by isInterrupted(); no thread is interrupted through it.
     */
    private var mInterrupted = false

    init {
        // The dialog is built on the main thread before addRef, so mDialog exists when addRef
        // calls show().
        main.runNow { buildDialog(cancelable, message) }
        addRef()
        forwardCancellation(thread)
    }

    private fun buildDialog(cancelable: Boolean, message: CharSequence?) {
        val themedContext: Context
        val wrapperId: Int
        run {
            val typedArray: TypedArray = context.theme.obtainStyledAttributes(R.styleable.wdyThemeWithFullscreenDialogTheme)
            val index = R.styleable.wdyThemeWithFullscreenDialogTheme_wdyFullscreenDialogTheme
            // we expect a custom or builtin style, with fullscreen
            wrapperId = typedArray.getResourceId(index, 0)
            themedContext = if (wrapperId == 0) {
                context
            } else {
                ContextThemeWrapper(context, wrapperId)
            }
            typedArray.recycle()
        }
        mWaitingView = WaitingView(themedContext,mColorOverrides)
        if (message != null && message.isNotEmpty()) {
            mWaitingView.setText(message)
        }
        val padding = UIProperties.GetPadding()
        val dialog =
            android.app.Dialog(themedContext, if (wrapperId == 0) android.R.style.Theme_NoTitleBar else wrapperId)
        mDialog = dialog
        mDialog.setCancelable(cancelable)
        mDialog.setContentView(mWaitingView)

        mDialog.setOnDismissListener { onDismiss(it) }
        val window = mDialog.window
        if (window != null) {
            // A transparent window background leaves only the waiting view visible.
            val c: Int = ContextCompat.getColor(themedContext, android.R.color.transparent)
            val colorDrawable = ColorDrawable(c)
            window.setBackgroundDrawable(colorDrawable)
        }

        mWaitingView.showWait()
        // The five keyframes split 750 ms into four 187.5 ms steps, so the view stays fully
        // transparent for the first 187.5 ms and then fades in.
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(mWaitingView, "alpha", 0f, 0f, 0.25f, 0.5f, 1f)
        animator.duration = 750
        animator.start()
        // Pushes this dialog onto the shared stack, which hides the progress of the dialog below
        // it.
        addDialogInstance(this)
    }

    override fun interrupt() {
        mInterrupted = true
    }

    override fun isInterrupted(): Boolean = mInterrupted


    override fun setText(text: CharSequence?) {
        main.runNow {
            mWaitingView.setText(text)
        }
    }

    override fun notifyProgress(progress: Float) {
        main.runNow {
            mWaitingView.setProgress(progress)
        }
    }


    /**
     * Replaces any earlier handler; passing null removes it, so a later dismissal interrupts
     * nothing.
     */
    fun forwardCancellation(thread: Thread?) {
        mOnCancel = if (thread != null) {
            Runnable { thread.interrupt() }
        } else null
    }

    private fun onDismiss(dialogInterface: DialogInterface?) {
        // A reference is still held, so the user closed the dialog; the cancel handler runs, but
        // the dialog stays on the stack until the last release.
        if (mRefCount.get() > 0) {
            // dismissed while still referenced: treat it as a cancellation
            if (mOnCancel != null) {
                mOnCancel!!.run()
            }
        } else {
            mWasDismissed.set(true)
            if (mOnDismiss != null) {
                mOnDismiss!!.run()
            }
            removeDialogInstance(this)
        }
    }

    fun addRef() {
        // Only the first reference shows the dialog; further calls only raise the count.
        if (mRefCount.incrementAndGet() == 1) {
            main.runNow { mDialog.show() }
        }
    }

    fun release() {

        // The last release fades from the current alpha to 0 over 500 ms and dismisses at 510 ms,
        // just after the fade ends.
        if (mRefCount.decrementAndGet() == 0) {
            main.runNow {

                var animator: ObjectAnimator = ObjectAnimator.ofFloat(mWaitingView, "alpha", mWaitingView.alpha, 0f)
                animator.duration = 500
                animator.start()
                main.runDelayed(510) { dispatchDismiss() }
            }
        }
    }

    internal fun dispatchDismiss() {
        if (!mDialog.isShowing) {
            // Already closed by the user, so dismiss would not fire the listener again.
            onDismiss(null)
            return
        }
        // If dismiss throws, the error is logged and onDismiss is called directly, so the final
        // cleanup still runs.
        try {
            mDialog.dismiss()
        } catch (t: Throwable) {
            Log.e(WaitingDialog::class.java, t)
            onDismiss(null)
        }
    }

    companion object {
        private var sVisibleInstances: MutableList<WaitingDialog> = mutableListOf()


        /**
         * Failures whose trace contains an interrupt are swallowed; any other failure is rethrown
         * on the forked thread.
         */
        fun forRunnableIgnoreInterrupt(context: Context,cancelable : Boolean=false, message: CharSequence? = null, runnable: Forked.Job): Thread {
            return forProgressRunnable(context, cancelable, message, ProgressRunnable {
                this@Companion.runCatching { runnable.run() }.onFailure {
                    if (!Interrupt.traceContainsInterrupt(it)) {
                        throw it
                    }
                }
            })
        }


        @JvmStatic
        fun forRunnable(context: Context,cancelable: Boolean, message: CharSequence?, runnable: Runnable): Thread {
            return forProgressRunnable(context, cancelable, message, ProgressRunnable { runnable.run() })
        }

        @JvmStatic
        fun forProgressRunnable(context: Context, cancelable: Boolean, message: CharSequence?, runnable: ProgressRunnable): Thread {
            // No thread is passed, so there is no cancel handler yet; for a cancelable dialog the
            // forked thread registers itself first.
            val dialog: WaitingDialog = WaitingDialog(context, cancelable, message)
            val waitForStart: SimpleCondition = SimpleCondition()
            val thread: Thread = Forked.fork(Runnable {
                if (cancelable) {
                    dialog.forwardCancellation(Thread.currentThread())
                }
                // Signalled only after the cancel handler is set, so a cancel after this method
                // returns reaches the job's thread.
                waitForStart.signal()
                try {
                    runnable.run(dialog)
                } finally {
                    // Releasing in finally closes the dialog even when the job throws.
                    dialog.release()
                }
            })
            try {
                // If the caller is interrupted while waiting, its interrupt flag is restored and
                // the thread is still returned.
                waitForStart.await()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            return thread
        }


        private fun removeDialogInstance(dialog: WaitingDialog) {
            synchronized(sVisibleInstances) {
                // Only removing the top dialog uncovers another; the loop skips this dialog and
                // re-shows just the first entry below it.
                if (sVisibleInstances.lastOrNull() == dialog) {
                    for(pref in sVisibleInstances.asReversed()){
                        if(pref == dialog) continue
                        pref.setWaitingViewVisibility(View.VISIBLE)
                            break

                    }

                }
                sVisibleInstances.remove(dialog)
            }
        }

        private fun addDialogInstance(dialog: WaitingDialog) {
            synchronized(sVisibleInstances) {
                val pref = sVisibleInstances.lastOrNull()
                pref?.setWaitingViewVisibility(View.INVISIBLE)
                sVisibleInstances.add(dialog)
            }
        }
    }

    private fun setWaitingViewVisibility(visibility: Int) {
        main.runNow {
            // VISIBLE maps to alpha 1 and every other value to 0, which hides only the progress
            // indicator, not the whole view.
            mWaitingView.setProgressAlpha(if(visibility == View.VISIBLE) 1f else 0f)
        }
    }

}
