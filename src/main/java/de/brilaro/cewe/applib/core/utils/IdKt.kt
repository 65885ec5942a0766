/*
 * Returns the last segment as Int for a two-segment "andr" Id whose first segment is "drawable" in
 * any case, else null.
 */
package de.brilaro.cewe.applib.core.utils

import std.datasource.abstractions.dao.Id

fun Id.resourceId(): Int? {
    if (dataSourceId == "andr" && segmentCount == 2) {
        when (getSegment(0).lowercase()) {
            "drawable" -> return lastSegment.toIntOrNull()
        }
    }
    return null
}
