/*
 * Runs the Calvin smart-selection analysis over the underlying media of the given list and returns
 * its result; the coroutine scope passed in is not used.
 */
package de.brilaro.cewe.applib.core.maic.service

import de.obberix.calvin.Calvin
import de.obberix.calvin.selection.SmartSelectionResult
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia

import kotlinx.coroutines.CoroutineScope

internal class MaicServiceUtilCompanionEvaluateResultClosure(
    private val calvin: Calvin,
    private val media: List<MaicMedia>,
) : suspend (CoroutineScope) -> SmartSelectionResult {

    override suspend fun invoke(scope: CoroutineScope): SmartSelectionResult {
        val smartSelection = calvin.smartSelection
        return smartSelection.analyse(media.map { it.media })
    }
}
