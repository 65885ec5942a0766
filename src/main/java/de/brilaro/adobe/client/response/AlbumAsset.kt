/*
 * Describes an album asset entry for kotlinx.serialization; every field has a default, so missing
 * keys decode to empty values instead of failing.
 */
package de.brilaro.adobe.client.response

import de.brilaro.adobe.client.response.common.Link
import kotlinx.serialization.Serializable

@Serializable
data class AlbumAsset(
    val id: String = "",
    val type: String = "",
    val created: String = "",
    val updated: String = "",
    val revision_ids: List<String> = listOf(),
    val links: Map<String, Link> = mapOf(),
    val asset: Asset = Asset(),
    val payload: Payload = Payload(),
) {

    /**
     * The payload carries only the cover flag, which defaults to false when absent.
     */
    @Serializable
    data class Payload(
        val cover: Boolean = false,
    )
}
