/*
 * Holds one row of AI scores for a media item: a convenience confidence, an overall aesthetics
 * score and six aesthetic sub-scores, with value equality over all nine fields and a multi-line
 * text form.
 */
package de.obberix.calvin.internal

import kotlin.text.trimMargin

class AiEntry (
    private val mediaId: String,
    val convenienceConfidence: Float,
    val aestheticsScore: Float,
    val colorHarmony: Float,
    val depthOfField: Float,
    val goodLighting: Float,
    val interestContent: Float,
    val objectEmphasis: Float,
    val vividColors: Float
) {
    override fun toString(): String {
        // trimMargin strips each line's leading whitespace up to and including the '|' and drops
        // the blank first and last lines, so output starts with "AiEntry [".
        return """
            |AiEntry [
            |  mediaId: $mediaId
            |  convenienceConfidence: $convenienceConfidence
            |  aestheticsScore: $aestheticsScore
            |  colorHarmony: $colorHarmony
            |  depthOfField: $depthOfField
            |  goodLighting: $goodLighting
            |  interestContent: $interestContent
            |  objectEmphasis: $objectEmphasis
            |  vividColors: $vividColors
            |]
            """.trimMargin()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiEntry) return false

        if (mediaId != other.mediaId) return false
        if (convenienceConfidence != other.convenienceConfidence) return false
        if (aestheticsScore != other.aestheticsScore) return false
        if (colorHarmony != other.colorHarmony) return false
        if (depthOfField != other.depthOfField) return false
        if (goodLighting != other.goodLighting) return false
        if (interestContent != other.interestContent) return false
        if (objectEmphasis != other.objectEmphasis) return false
        if (vividColors != other.vividColors) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the nine field hashes in declaration order, multiplying by 31 before each
        // addition; Int overflow wraps around.
        var result = mediaId.hashCode()
        result = 31 * result + convenienceConfidence.hashCode()
        result = 31 * result + aestheticsScore.hashCode()
        result = 31 * result + colorHarmony.hashCode()
        result = 31 * result + depthOfField.hashCode()
        result = 31 * result + goodLighting.hashCode()
        result = 31 * result + interestContent.hashCode()
        result = 31 * result + objectEmphasis.hashCode()
        result = 31 * result + vividColors.hashCode()
        return result
    }


}
