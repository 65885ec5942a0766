package de.obberix.dlp.model

import kotlinx.serialization.Serializable

/**
 * One design element of the design-download service (DLP), as its JSON lists it.
 */
@Serializable
class Design(
    val designElementId: Int,
    val elementType: String = "template",
    val name: String? = null,
    val productionId: String? = null,
    val priceClass: String? = null,
    val features: List<String> = emptyList()
)
