package de.obberix.dlp.model

import kotlinx.serialization.Serializable

/**
 * A category of designs; categories nest through subCategories.
 */
@Serializable
class DesignCategory(
    val id: String,
    val name: String? = null,
    val numberOfElements: Int = 0,
    val subCategories: List<DesignCategory> = emptyList()
)

/**
 * The categories and all their sub categories, each parent before its children.
 */
fun List<DesignCategory>.flatten(): List<DesignCategory> =
    flatMap { listOf(it) + it.subCategories.flatten() }
