/*
 * Null-tolerant comparisons of feature prints: minus returns the MobileNet difference, or 1.0 when
 * either side is null or another type, and isSimilar needs both non-null and of the same class.
 */
@file:JvmName("FeaturePrintKt")

package de.obberix.calvin.data

import de.obberix.calvin.data.MobileNetFeaturePrint.Companion.isSimilar
import de.obberix.calvin.data.MobileNetFeaturePrint.Companion.minus

fun minus(origin: FeaturePrint?, other: FeaturePrint?): Double {
	if (origin is MobileNetFeaturePrint && other is MobileNetFeaturePrint) return origin - other
	return 1.0
}

infix fun FeaturePrint?.isSimilar(other: FeaturePrint?): Boolean {
	return when {
		this != null && other != null -> {
			if (this::class != other::class) return false
			when (this) {
				is MobileNetFeaturePrint -> this isSimilar other
			}
		}
		else -> false
	}
}
