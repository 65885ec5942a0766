/*
 * Wraps a feature vector of exactly 160 values and decides whether two prints look alike by cosine
 * similarity. Minus gives one minus the cosine, similarity turns that back into the cosine, and
 * isSimilar compares it against a fixed threshold; a print of any other FeaturePrint type scores
 * 0.0.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.cosineSimilarity
import de.obberix.calvin.internal.freeze

import kotlinx.serialization.Serializable

@Serializable
class MobileNetFeaturePrint(val feature: List<Float>) : FeaturePrint() {
    companion object {
        internal operator fun MobileNetFeaturePrint.minus(other: MobileNetFeaturePrint): Double {
            return 1 - cosineSimilarity(this.feature, other.feature)
        }

        private infix fun MobileNetFeaturePrint.similarity(other: FeaturePrint): Double {
            // 1 - (1 - cos) gives back the cosine itself, e.g. a cosine of 0.9 gives distance 0.1
            // and similarity 0.9, which passes the 0.862 threshold.
            return if (other is MobileNetFeaturePrint) 1 - (this - other) else 0.0
        }

        internal infix fun MobileNetFeaturePrint.isSimilar(other: FeaturePrint): Boolean {
            return this.similarity(other) > MOBILENET_THRESHOLD
        }

        /**
         * Proposed Threshold (value range [-1, 1]) for similarity of mobileNet features.
         * Defines the value above which the media items are considered as a duplicate.
         */
        private const val MOBILENET_THRESHOLD = 0.862
    }

    init {
        // A wrong-length vector throws IllegalArgumentException before freezing.
        require(feature.size == 160) { "MobileNet feature vector requires a size of 160 but was ${feature.size}." }
        freeze()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MobileNetFeaturePrint) return false

        if (feature != other.feature) return false

        return true
    }

    override fun hashCode(): Int {
        return feature.hashCode()
    }

    override fun toString(): String {
        return "MobileNetFeaturePrint(feature=$feature)"
    }
}
