/*
 * Holds a cloud root entry's title, optional description, optional representative ids and root id.
 */
package de.brilaro.cewe.applib.core.sources

import std.datasource.abstractions.dao.Id

data class SourceCWCloudRootElement(
    val title: String,
    val description: String?,
    val representatives: List<Id>?,
    val rootId: Id
)
