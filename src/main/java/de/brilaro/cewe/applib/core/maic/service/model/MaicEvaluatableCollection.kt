/*
 * Contract for a media collection that can be scored: it exposes its media, takes a
 * smart-selection result, and reports ranked top media and a recommended count.
 */
package de.brilaro.cewe.applib.core.maic.service.model

import de.obberix.calvin.selection.SmartSelectionResult

interface MaicEvaluatableCollection {
    fun getMedia(): List<MaicMedia>
    fun getTopMedia(count: Int): List<MaicMedia>
    fun getRecommendImageCount(): Int
    fun isScored(): Boolean
    fun setEvaluationResult(result: EvaluationResult?)

    data class EvaluationResult(
        var result: SmartSelectionResult,
    )
}
