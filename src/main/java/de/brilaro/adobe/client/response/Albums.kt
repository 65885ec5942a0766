/*
 * A serializable page of albums that acts directly as a list of them by delegating to resources.
 */
package de.brilaro.adobe.client.response

import de.brilaro.adobe.client.response.common.Link
import de.brilaro.adobe.client.response.common.Page
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as empty values.
 */
@Serializable
data class Albums(
    val base: String = "",
    private val resources: List<Album> = emptyList(),
    override val links: Map<String, Link> = emptyMap()
) : Page<Album>, List<Album> by resources
