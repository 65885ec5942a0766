/*
 * Models an album record decoded with kotlinx.serialization; every property has a default, so a
 * missing JSON key becomes an empty value or null instead of a decoding error.
 */
package de.brilaro.adobe.client.response

import de.brilaro.adobe.client.response.common.Link
import de.brilaro.adobe.client.response.common.payload.Id
import de.brilaro.adobe.client.response.common.payload.Presentation
import de.brilaro.adobe.client.response.common.payload.Story
import kotlinx.serialization.Serializable

/**
 * Private constructor properties such as base are still serialized, but callers cannot read them.
 */
@Serializable
data class Album(
    private val base: String = "",
    val id: String = "",
    val type: String = "",
    val subtype: String = "",
    val created: String = "",
    val updated: String = "",
    val links: Map<String, Link> = emptyMap(),
    val revision_ids: List<String> = emptyList(),
    val payload: Payload = Payload()
) {
    /**
     * Only name and cover are public; the nullable fields stay null when their keys are absent.
     */
    @Serializable
    data class Payload(
        val name: String = "",
        private val userCreated: String = "",
        private val userUpdated: String = "",
        private val parent: Id? = null,
        private val presentation: Presentation? = null,
        private val story: Story? = null,
        val cover: Id? = null
    )
}
