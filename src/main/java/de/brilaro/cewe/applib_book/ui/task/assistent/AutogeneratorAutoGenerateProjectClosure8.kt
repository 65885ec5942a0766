/*
 * Future callback that passes every progress update from book generation on to the wrapped
 * progress callback. Its success and failure methods do nothing, leaving outcomes unhandled here.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent

import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.core.concurrent.FutureProgressCallback
import de.brilaro.core.lang.ProgressCallback

internal class AutogeneratorAutoGenerateProjectClosure8(private val generateProgress: ProgressCallback<Float>) :
    FutureProgressCallback<Float, CWProjectBook> {
    override fun onProgressUpdate(value: Float) {
        generateProgress.notifyProgress(value)
    }

    override fun onSuccess(result: CWProjectBook) {
    }

    override fun onFailure(t: Throwable) {
    }
}
