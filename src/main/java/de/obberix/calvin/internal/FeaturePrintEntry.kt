/*
 * Holds the column adapter mapping FeaturePrint values to stored byte arrays.
 */
package de.obberix.calvin.internal

import com.squareup.sqldelight.ColumnAdapter
import de.obberix.calvin.data.FeaturePrint

class FeaturePrintEntry {
    class Adapter (
        val featurePrintAdapter: ColumnAdapter<FeaturePrint, ByteArray>
    )
}
