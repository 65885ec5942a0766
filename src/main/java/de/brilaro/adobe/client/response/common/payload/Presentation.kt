/*
 * Serializable model of presentation settings in two nested groups; every field has a default, so
 * JSON lacking any key still decodes.
 */
package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.Serializable

@Serializable
data class Presentation(
    val explore: Explore = Explore(),
    val options: Options = Options()
) {
    @Serializable
    data class Explore(
        val styleId: String = "",
        val themeId: String = "",
        val version: Int = 0
    )

    /**
     * Absent flags decode as false.
     */
    @Serializable
    data class Options(
        val cover: String = "",
        val showAuthor: Boolean = false,
        val showCover: Boolean = false,
        val showTitle: Boolean = false
    )
}
