package de.brilaro.adobe.client.response

import de.brilaro.adobe.client.response.common.Link
import de.brilaro.adobe.client.response.common.Page
import kotlinx.serialization.Serializable

/**
 * One page of the assets of an album, as Assets is one of the catalog's.
 */
@Serializable
data class AlbumAssets(
    val base: String = "",
    private val resources: List<AlbumAsset> = emptyList(),
    override val links: Map<String, Link> = emptyMap(),
) : Page<AlbumAsset>, List<AlbumAsset> by resources
