package de.obberix.calvin.data

class MediaMetadata(
    /**
     * Width of media.
     */
    val width: Int,
    /**
     * Height of media.
     */
    val height: Int,
    /**
     * Original creation time.
     */
    val timestamp: Long,
    /**
     * Geographical coordinate.
     */
    val coordinate: Coordinate? = null,
    /**
     * Screenshot info.
     */
    val screenshot: Boolean = false,
    /**
     * The rated star value of this media. (0 to 5).
     * To mark this media item as rejected, use the value -1.
     */
    val rating: Int = 0,
    /**
     * True for favorites.
     */
    val favorite: Boolean = false,
    /**
     * Name of the file without directory path.
     */
    private val filename: String? = null,
    /**
     * This is the ratio by which the image was cropped from the sensor during the image acquisition process.
     */
    val digitalZoomRatio: Double? = null
) {
    init {
        // Zero is allowed, which matches the clamping in MediaItem.from.
        require(timestamp >= 0) { "Timestamp should be positive [timestamp=$timestamp]" }
        require(width > 0 && height > 0) { "Width and height must be greater than 0 [width=$width, height=$height]." }
        // -1 marks a rejected item, and 0..5 are star ratings.
        require(rating in -1..5) { "The rating must be in range  -1 <= rating <= 5 [rating=$rating]" }
        if (digitalZoomRatio != null) {
            // Only a negative ratio is rejected here. Values between 0 and 1 pass, and isLowRes
            // ignores them.
            require(digitalZoomRatio >= 0) { "Digital zoom ratio must be equal or greater than 0.0, but was $digitalZoomRatio." }
        }
    }

    /**
     * Hand-written equality compares every field, including the private filename, so two items
     * that differ only in filename are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaMetadata) return false

        if (width != other.width) return false
        if (height != other.height) return false
        if (timestamp != other.timestamp) return false
        if (coordinate != other.coordinate) return false
        if (screenshot != other.screenshot) return false
        if (rating != other.rating) return false
        if (favorite != other.favorite) return false
        // Keep equals, hashCode and toString in step whenever a constructor field is added.
        if (filename != other.filename) return false
        if (digitalZoomRatio != other.digitalZoomRatio) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        // Each field is folded in with the usual 31 multiplier, and a null field contributes 0.
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (coordinate?.hashCode() ?: 0)
        result = 31 * result + (if (screenshot) 1 else 0)
        result = 31 * result + rating
        result = 31 * result + (if (favorite) 1 else 0)
        result = 31 * result + (filename?.hashCode() ?: 0)
        result = 31 * result + (digitalZoomRatio?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MediaMetadata(" +
                "width=$width, " +
                "height=$height, " +
                "timestamp=$timestamp, " +
                "coordinate=$coordinate, " +
                "screenshot=$screenshot, " +
                "rating=$rating, " +
                "favorite=$favorite, " +
                "filename=$filename, " +
                "digitalZoomRatio=$digitalZoomRatio" +
                ")"
    }


    companion object
}
