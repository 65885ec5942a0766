package de.obberix.calvin.selection.internal

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.isConvenience
import de.obberix.calvin.data.isLowRes

/**
 * Convenience items qualify only when favorited or rated above 3; low-resolution, screenshot and
 * user-rejected items never qualify.
 */
internal fun isPrimaryMediaItem(
    mediaItem: MediaItem,
    allowItemType: Boolean,
) = (!mediaItem.isConvenience || mediaItem.metadata.favorite || hasHighUserRating(mediaItem)) &&
    allowItemType &&
    !mediaItem.isLowRes &&
    !mediaItem.metadata.screenshot &&
    !isRejectedByUser(mediaItem)

internal fun isSecondaryMediaItem(
    mediaItem: MediaItem,
    allowItemType: Boolean,
) = !mediaItem.isConvenience && !allowItemType

/**
 * Ratings 4 and up count as high.
 */
internal fun hasHighUserRating(mediaItem: MediaItem): Boolean = mediaItem.metadata.rating > 3

/**
 * A rating of -1 marks rejection.
 */
internal fun isRejectedByUser(mediaItem: MediaItem): Boolean = mediaItem.metadata.rating == -1

/** The receiver form of [isPrimaryMediaItem], as the selection and the cover ranking call it. */
@JvmName("isPrimaryMediaItemOf")
internal fun MediaItem.isPrimaryMediaItem(allowItemType: Boolean) = isPrimaryMediaItem(this, allowItemType)

/** The receiver form of [isSecondaryMediaItem], as the media ranking calls it. */
@JvmName("isSecondaryMediaItemOf")
internal fun MediaItem.isSecondaryMediaItem(allowItemType: Boolean) = isSecondaryMediaItem(this, allowItemType)
