/*
 * Render-result dispatch that hands results to a callback only after error handling has finished.
 */
package de.brilaro.cewe.applib.core.utils.renderExecutor

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.UtilAccess
import de.brilaro.cewe.grendelppm.PreviewWidget.RenderResult

internal class DispatchRenderResult<KeyType>(
    context: Context, renderExecutor: LRURenderExecutor<KeyType, RenderResult>,
    val onRenderResult: (key: KeyType, result: RenderResult) -> Unit
) : DispatchWithErrorHandling<KeyType, RenderResult>(context, renderExecutor) {

    override fun getErrorForHandling(value: RenderResult): Throwable? {
        // File-not-found errors are skipped, and a result with no other error counts as
        // error-free. Example: a first result with another error goes to the error queue and is
        // requested again instead of delivered. The next result ends in Finished and reaches
        // onRenderResult.
        return value.renderError?.errors?.firstOrNull { !UtilAccess.isFileNotFoundError(it) }
    }

    override fun onValue(key: KeyType, value: RenderResult, state: ErrorHandlingState) {
        if (state == ErrorHandlingState.Finished) {
            onRenderResult.invoke(key, value)
        }
    }

}
