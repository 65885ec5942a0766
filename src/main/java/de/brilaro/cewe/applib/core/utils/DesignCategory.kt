package de.brilaro.cewe.applib.core.utils

import de.brilaro.core.json.JSONObject
import kotlinx.serialization.Serializable

/**
 * A category of designs (such as the card designs for weddings) of a product type, as the design
 * server lists it; it is cached (kotlinx) and handed between screens (java.io).
 */
@Serializable
class DesignCategory @JvmOverloads constructor(
    val id: String = "",
    val product: String = "",
    val name: String = "",
    /** the design that shows the category */
    val representativeId: String? = null,
    val numberOfTemplates: Int = 0,
    val priceClasses: List<Int> = emptyList()
) : java.io.Serializable {

    /** A category from the server's JSON ("id", "name", "representatives", "numberOfElements", "priceClasses"). */
    constructor(json: JSONObject, product: String) : this(
        json.getString("id"),
        product,
        json.optString("name", json.getString("id")),
        json.optJSONArray("representatives")?.let { if (it.length() > 0) it.optString(0, null) else null },
        json.optInt("numberOfElements", 0),
        json.optJSONArray("priceClasses")?.let { classes -> (0 until classes.length()).map { classes.optInt(it) } } ?: emptyList()
    )
}
