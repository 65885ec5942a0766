package de.obberix.calvin.selection

import de.obberix.calvin.internal.freeze

/**
 * @param values Contains all input values with their computed ascending order.
 *
 * @param recommendedCount Recommended number of values for this series.
 *
 */
public data class SmartSelectionResult(
   val values: List<AnalysedValue>,
   public val recommendedCount: Int,
) {
   /**
    * Freezing makes the result immutable once built, so callers can pass it between threads.
    */
   init {
      freeze(this)
   }
}
