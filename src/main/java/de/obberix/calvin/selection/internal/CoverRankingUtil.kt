/*
 * Flags media as panorama when the side ratio picked by its orientation exceeds 2.35.
 */
package de.obberix.calvin.selection.internal

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.isLandscape

/**
 * If aspect ratio is over 2.35:1.
 */
internal fun MediaItem.isPanorama(): Boolean {
   return if (isLandscape()) {
      metadata.width.toDouble() / metadata.height > 2.35
   } else {
      metadata.height.toDouble() / metadata.width > 2.35
   }
}
