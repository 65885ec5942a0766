/*
 * Bundles AI scores for one item; construction rejects an aestheticsScore outside 0..1, then calls
 * freeze.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

data class AiAttributes(
    val aestheticsScore: Float,
    val convenienceClassification: ConvenienceClassification,
    val aestheticsAttributes: AestheticsAttributes,
    val featurePrint: FeaturePrint,
) {
    init {
        require(aestheticsScore in 0f..1f) { "AestheticsScore must be in 0.0..1.0 but was $aestheticsScore." }
        freeze()
    }

    companion object
}
