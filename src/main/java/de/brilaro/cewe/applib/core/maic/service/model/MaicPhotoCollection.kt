/*
 * Collects media for the given ids once, at construction, and indexes them by id string. Top-media
 * and recommended-count queries read the smart-selection result passed to setEvaluationResult.
 * Until that result is set, or after it is cleared with null, they return an empty list and zero.
 */
package de.brilaro.cewe.applib.core.maic.service.model

import android.content.Context
import de.obberix.calvin.selection.SmartSelectionResult
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.maic.service.MediaCollector
import std.datasource.abstractions.dao.Id

class MaicPhotoCollection(
    context: Context,
    val ids: List<Id>,
) : MaicEvaluatableCollection {

    /**
     * Media are collected in the constructor, so building an instance performs the data-source
     * lookup.
     */
    private val maicMedia: List<MaicMedia> = run {
        val pool = AbsApplicationCewe.getDatasourcePool(context)
        val config = MediaCollector.Config(pool, imagesToScan = ids)
        MediaCollector.collectMedia(config)
    }
    /**
     * Keys are id.toString(), which getTopMedia matches against each selection entry's id value.
     */
    private val maicMediaById = HashMap<String, MaicMedia>(maicMedia.size).also { map -> maicMedia.forEach { map[it.id.toString()] = it } }
    private var smartSelectionResult: SmartSelectionResult? = null

    override fun getMedia() = maicMedia

    override fun getTopMedia(count: Int): List<MaicMedia> {
        if (count <= 0) return emptyList()
        // Sorts entries by ascending rank, drops entries whose id has no collected media, and then
        // takes count; for example, ranks 3, 1, 2 with count 2 yield the media ranked 1 and 2.
        return smartSelectionResult?.let { selectionResult ->
            selectionResult.values.sortedBy { it.rank }
                .mapNotNull { maicMediaById[it.value.id.value] }
                .take(count)
        } ?: emptyList()
    }

    override fun isScored(): Boolean {
        // Media flagged as too small count as done even when unscored; an empty collection reports
        // true.
        return maicMedia.all { it.isScored || it.isToSmall }
    }

    override fun getRecommendImageCount(): Int {
        return smartSelectionResult?.recommendedCount ?: 0
    }

    override fun setEvaluationResult(result: MaicEvaluatableCollection.EvaluationResult?) {
        this.smartSelectionResult = result?.result
    }
}
