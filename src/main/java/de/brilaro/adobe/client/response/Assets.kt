/*
 * Deserializes a page of assets that can be used directly as a list of its resources, alongside
 * the links the Page interface requires.
 */
package de.brilaro.adobe.client.response

import de.brilaro.adobe.client.response.common.Link
import de.brilaro.adobe.client.response.common.Page
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes, to empty values.
 */
@Serializable
data class Assets(
    val base: String = "",
    private val resources: List<Asset> = emptyList(),
    private val last_updated: String = "",
    override val links: Map<String,Link> = emptyMap(),
): Page<Asset>, List<Asset> by resources
