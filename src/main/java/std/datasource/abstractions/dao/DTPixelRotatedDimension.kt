package std.datasource.abstractions.dao

/**
 * Immutable pixel dimension field of an image as it is shown, i.e. with its rotation applied;
 * setValue returns a new instance.
 */
class DTPixelRotatedDimension(value: Dimension) : ImmutableDataTransfer<DTPixelRotatedDimension.Dimension>(value) {

    override fun setValue(value: Dimension): DTPixelRotatedDimension = DTPixelRotatedDimension(value)

    /** Width and height in pixels. */
    data class Dimension(val width: Int, val height: Int)
}
