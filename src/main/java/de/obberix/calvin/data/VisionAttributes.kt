/*
 * Bundles the optional vision results for a resource, each field null when not computed, with
 * value equality over all six fields; the assign extension merges a fresh set into a media item,
 * letting non-null new values replace old ones and keeping old values where the new ones are null.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

/**
 * Vision information of a resource
 */
class VisionAttributes(
    val aestheticsScore: Float? = null,
    val aestheticsAttributes: AestheticsAttributes? = null,
    val convenienceClassification: ConvenienceClassification? = null,
    val featurePrint: FeaturePrint? = null,
    val faces: List<Face>? = null,
    val labels: List<Label>? = null
) {
    init {
        freeze (this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VisionAttributes) return false

        if (aestheticsScore != other.aestheticsScore) return false
        if (aestheticsAttributes != other.aestheticsAttributes) return false
        if (convenienceClassification != other.convenienceClassification) return false
        if (featurePrint != other.featurePrint) return false
        if (faces != other.faces) return false
        if (labels != other.labels) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, and each step multiplies by 31 before adding the next field's
        // hash.
        var result = aestheticsScore?.hashCode() ?: 0
        result = 31 * result + (aestheticsAttributes?.hashCode() ?: 0)
        result = 31 * result + (convenienceClassification?.hashCode() ?: 0)
        result = 31 * result + (featurePrint?.hashCode() ?: 0)
        result = 31 * result + (faces?.hashCode() ?: 0)
        result = 31 * result + (labels?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VisionAttributes(aestheticsScore=$aestheticsScore, aestheticsAttributes=$aestheticsAttributes, convenienceClassification=$convenienceClassification, featurePrint=$featurePrint, faces=$faces, labels=$labels)"
    }


}

/**
 * Returns the receiver itself for null input; otherwise calls copy with a new VisionAttributes
 * built field by field. Example: a new score of null over an old score of 0.8 keeps 0.8, while new
 * labels replace old labels. A non-null empty faces list still replaces older faces, since only
 * null falls back.
 */
fun MediaItem.assign(attributes: VisionAttributes?): MediaItem {
    return if (attributes == null)
        this
    else this.copy(
        visionAttributes = VisionAttributes(
            aestheticsScore = attributes.aestheticsScore ?: this.visionAttributes?.aestheticsScore,
            aestheticsAttributes = attributes.aestheticsAttributes ?: this.visionAttributes?.aestheticsAttributes,
            convenienceClassification = attributes.convenienceClassification ?: this.visionAttributes?.convenienceClassification,
            featurePrint = attributes.featurePrint ?: this.visionAttributes?.featurePrint,
            faces = attributes.faces ?: this.visionAttributes?.faces,
            labels = attributes.labels ?: this.visionAttributes?.labels
        )
    )
}
