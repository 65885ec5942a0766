/*
 * Models an asset record decoded with kotlinx.serialization: Asset carries identity, type,
 * timestamps, named links, revision ids and a nested Payload with capture and import details.
 */
package de.brilaro.adobe.client.response

import de.brilaro.adobe.client.response.common.Link
import de.brilaro.adobe.client.response.common.payload.Develop
import de.brilaro.adobe.client.response.common.payload.ImportSource
import de.brilaro.adobe.client.response.common.payload.Location
import de.brilaro.adobe.client.response.common.payload.Video
import de.brilaro.adobe.client.response.common.payload.Xmp
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent key decodes to an empty string, empty collection or
 * empty Payload.
 */
@Serializable
data class Asset(
    private val base: String = "",
    val id: String = "",
    val type: String = "",
    val subtype: String = "",
    val created: String = "",
    val updated: String = "",
    val links: Map<String, Link> = emptyMap(),
    val revision_ids: List<String> = listOf(),
    val payload: Payload = Payload(),
) {
    /**
     * The generated serializer still reads the private fields, but outside code cannot reach them;
     * location, xmp, develop and video stay null when absent.
     */
    @Serializable
    data class Payload(
        private val userCreated: String = "",
        private val userUpdated: String = "",
        private val changedAtTime: String = "",
        private val changedOnDevice: String = "",
        val captureDate: String = "",
        val importSource: ImportSource = ImportSource(),
        private val location: Location? = null,
        private val xmp: Xmp? = null,
        private val develop: Develop? = null,
        private val video: Video? = null,
    )
}
