package de.obberix.calvin.layout.distribution.internal.util

import kotlin.math.exp

/**
 * Density of the normal distribution with [mean] and [standardDeviation] at [x], scaled so that its
 * peak at the mean is 1.
 */
fun normalizedPdf(x: Double, mean: Double, standardDeviation: Double): Double {
    val z = (x - mean) / standardDeviation
    return exp(-z * z / 2)
}
