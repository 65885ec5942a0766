/*
 * Orders items by timestamp and then media id, and hands them to plattClustered with a
 * feature-print distance and a split predicate; each resulting group becomes a Scene.
 */
package de.obberix.calvin.vision.similarity

import de.obberix.calvin.data.FeaturePrint
import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.MomentId
import de.obberix.calvin.data.isSimilar
import de.obberix.calvin.data.minus
import de.obberix.calvin.internal.plattClustered

class SceneDetector<T>(
    internal val idProvider: (T) -> MediaId,
    private val timestampProvider: (T) -> Long,
    private val momentIdProvider: (T) -> MomentId,
    private val featurePrintProvider: (T) -> FeaturePrint?,
) {
    fun process(items: List<T>): List<Scene<T>> {
        // Sorting by media id fixes the order of items that share a timestamp before clustering.
        val sorted = items.sortedWith(compareBy(timestampProvider).thenBy(idProvider))

        return sorted.plattClustered(2, ::distance, ::threshold)
            .map { Scene.from(it.map(idProvider), it) }
    }

    internal fun threshold(distance: Double, prevDistances: List<Double>, item1: T, item2: T): Boolean {
        val minimumBound = 0.37
        // Example: previous distances 0.2 and 0.3 give 0.388, so minOf picks 0.37; an empty list
        // averages to NaN, so the distance test cannot pass and only a moment change splits.
        val dynamicThreshold = prevDistances.average() + 0.138
        val sameMoment = momentIdProvider(item1) == momentIdProvider(item2)
        val isSimilar =
            featurePrintProvider(item1) isSimilar featurePrintProvider(item2)

        // Split when the moments differ, or when the items are not similar and far enough apart
        return !sameMoment || !isSimilar && (distance >= minOf(dynamicThreshold, minimumBound))
    }

    internal fun distance(item1: T, item2: T): Double {
        return minus(featurePrintProvider(item1), featurePrintProvider(item2))
    }

    companion object
}
