/*
 * Pairs a media item with its moment id; each new instance is passed to freeze.
 */
package de.obberix.calvin.layout.distribution.data

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.MomentId
import de.obberix.calvin.internal.freeze

data class DistributionItem(val mediaItem: MediaItem, val momentId: MomentId) {
    init {
        freeze(this)
    }
}
