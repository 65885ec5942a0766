package de.brilaro.cewe.applib.core.maic.service.model

import de.obberix.calvin.data.Event
import de.obberix.calvin.data.isMeaningful
import de.obberix.calvin.selection.SmartSelectionResult
import de.obberix.calvin.selection.ranking.CoverRanking
import std.datasource.abstractions.dao.Id
import java.util.Date

/**
 * An event found by the MAIC clustering: the engine's [Event] with its photos as [MaicMedia]
 * (each with its moment and its data source id, which the media item's id holds as text).
 */
class MaicEvent(val event: Event) : MaicEvaluatableCollection {

    private val maicMedia: List<MaicMedia> = event.moments.flatMap { moment ->
        moment.mediaItems.map { MaicMedia(it, moment, Id.parse(it.id.value).get()) }
    }
    private val maicMediaById = maicMedia.associateBy { it.id.toString() }
    private var smartSelectionResult: SmartSelectionResult? = null
    private val representative: Id? by lazy { getPotentialCoverPhotos(1).firstOrNull() }

    val id: String
        get() = event.id.value

    val startDate: Date
        get() = Date(event.startDate)

    val endDate: Date
        get() = Date(event.endDate)

    val isMeaningful: Boolean
        get() = event.isMeaningful

    /** The best cover photo of the event, null for an event without photos. */
    fun getRepresentativeImage(): Id? = representative

    /** The ids of the [count] best cover photos, best first. */
    fun getPotentialCoverPhotos(count: Int): List<Id> {
        val n = count.coerceIn(0, maicMedia.size)
        return CoverRanking().rank(maicMedia.map { it.media }, n).mapNotNull { maicMediaById[it.value.id.value]?.id }
    }

    /** All photos of the event ordered as cover candidates. */
    fun getPotentialCoverPhotos(): List<Id> = getPotentialCoverPhotos(maicMedia.size)

    override fun getMedia(): List<MaicMedia> = maicMedia

    override fun getTopMedia(count: Int): List<MaicMedia> {
        if (count <= 0) return emptyList()
        return smartSelectionResult?.let { selectionResult ->
            selectionResult.values.sortedBy { it.rank }
                .mapNotNull { maicMediaById[it.value.id.value] }
                .take(count)
        } ?: emptyList()
    }

    override fun getRecommendImageCount(): Int = smartSelectionResult?.recommendedCount ?: 0

    override fun isScored(): Boolean = maicMedia.all { it.isScored || it.isToSmall }

    override fun setEvaluationResult(result: MaicEvaluatableCollection.EvaluationResult?) {
        smartSelectionResult = result?.result
    }
}
