package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

/**
 * Attributes to describe the aesthetics feeling of a media item.
 * All values are in range [-1..1], where -1 rating the image as very bad, 0 as neutral and 1 as best.
 */
data class AestheticsAttributes(
    /**
     * A measure of a good lighting for media item, andles the interplay of highlights, shadows and noise
     */
    val colorHarmony: Float,
    /**
     * A measure if for a media item the foreground and background separation is appealing.
     */
    val depthOfField: Float,
    /**
     * A measure of an image having good exposure. The applause score address highlights, shadows and overall scene brightness.
     */
    val goodLighting: Float,
    /**
     * A measure of an image having uninteresting or distracting content within the frame, like clutter, personal documents,
     * readable text, auto-plates and some overexposed image parts.
     */
    val interestingContent: Float,
    /**
     * A measure of an image having a clear object emphasis with interesting content and no clutter.
     */
    val objectEmphasis: Float,
    val vividColors: Float,
) {
    /**
     * Each score must lie in -1..1 inclusive; any other value, including NaN, throws
     * IllegalArgumentException on construction.
     */
    init {
        require(colorHarmony in CONFIDENCE_RANGE) { "ColorHarmony must be in $CONFIDENCE_RANGE but was $colorHarmony." }
        require(depthOfField in CONFIDENCE_RANGE) { "DepthOfField must be in $CONFIDENCE_RANGE but was $depthOfField." }
        require(goodLighting in CONFIDENCE_RANGE) { "GoodLighting must be in $CONFIDENCE_RANGE but was $goodLighting." }
        require(interestingContent in CONFIDENCE_RANGE) { "InterestContent must be in $CONFIDENCE_RANGE but was $interestingContent." }
        require(objectEmphasis in CONFIDENCE_RANGE) { "ObjectEmphasis must be in $CONFIDENCE_RANGE but was $objectEmphasis." }
        require(vividColors in CONFIDENCE_RANGE) { "VividColors must be in $CONFIDENCE_RANGE but was $vividColors." }
        // Freezing happens only after every check has passed.
        freeze()
    }

    private companion object {
        /**
         * The bounds are Double while the fields are Float, so each Float is compared against
         * Double limits.
         */
        private val CONFIDENCE_RANGE = -1.0..1.0
    }
}
