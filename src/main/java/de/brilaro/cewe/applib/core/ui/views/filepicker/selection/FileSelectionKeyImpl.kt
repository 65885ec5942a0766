/*
 * Concrete selection key, with a factory that builds a default key from a file limit alone.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker.selection

import kotlin.math.max

class FileSelectionKeyImpl(
    override val identifier: String,
    override val title: String,
    override val shortTitle: String,
    override val maximumNumberOfFilesAllowed: Int
) : FileSelectionKey {
    companion object {
        /**
         * Negative limits are clamped to zero, e.g. -3 gives 0.
         */
        @JvmStatic
        fun fromFileLimit(maxFiles: Int) =
            FileSelectionKeyImpl("default", "", "", max(maxFiles, 0))
    }
}
