package de.obberix.dlp.model

import kotlinx.serialization.Serializable

/**
 * A font family that the design-download service offers, with its style names.
 */
@Serializable
class FontFamily(
    val family: String,
    val styles: List<String> = emptyList()
)
