/*
 * Serializable link; href and templated take defaults when the JSON omits them.
 */
package de.brilaro.adobe.client.response.common

import kotlinx.serialization.Serializable

@Serializable
data class Link(val href: String = "", val templated: Boolean = false)
