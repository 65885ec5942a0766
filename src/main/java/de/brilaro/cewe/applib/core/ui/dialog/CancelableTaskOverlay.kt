/*
 * Runs a Runnable on its own thread while a progress overlay is shown, and closes the overlay when
 * the task ends. show passes the previous thread to ThreadUtils.switchThread; when the task
 * finishes it posts dismiss to the main thread. dismiss hands any running thread to
 * Interrupt.killThread on a forked thread, so cancelling stops the work.
 */
package de.brilaro.cewe.applib.core.ui.dialog

import android.content.Context
import de.brilaro.android.core.concurrent.main
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.ThreadUtils

class CancelableTaskOverlay(context: Context, val task: Runnable) :
    ProgressDialogOverlay(context) {

    private var thread: Thread? = null

    override fun show() {
        super.show()

        thread = ThreadUtils.switchThread(thread) {
            try {
                task.run()
            } catch (err: InterruptedException) {
                // nop
            }

            // Cleared before dismiss is posted, so the dismiss after a normal finish finds no
            // thread to kill.
            thread = null
            main.runLater { dismiss() }
        }

    }

    override fun dismiss() {
        Forked.forkRunIgnoreInterrupt {
            val thread = thread
            if (thread != null) {
                try {
                    Interrupt.killThread(thread)
                } catch (e: InterruptedException) {
                    // nop
                }
            }
        }
        super.dismiss()
    }
}
