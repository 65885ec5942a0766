/*
 * Serializable sealed base type for the feature prints compared in FeaturePrintKt.
 */
package de.obberix.calvin.data

import kotlinx.serialization.Serializable

@Serializable
sealed class FeaturePrint
