/*
 * Exponential CDF with rate lambda; non-positive inputs score zero.
 */
package de.obberix.calvin.internal.math

import kotlin.math.exp

class ExponentialDistribution(private val lambda: Double) {

    fun cdf(d: Double) = if (d <= 0.0) 0.0 else 1 - exp(-lambda * d)
}
