/*
 * Progress callback that logs each reported value at debug level. Interrupt is a no-op, and
 * isInterrupted always returns false, so it never requests cancellation.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent

import de.brilaro.core.lang.ProgressCallback
import de.brilaro.core.log.Log

internal class AutogeneratorAutoGenerateProjectClosure7 :
    ProgressCallback<Float> {
    override fun notifyProgress(aFloat: Float) {
        Log.d(Autogenerator::class.java, "Progress $aFloat")
    }

    override fun interrupt() {
    }

    override fun isInterrupted(): Boolean {
        return false
    }
}
