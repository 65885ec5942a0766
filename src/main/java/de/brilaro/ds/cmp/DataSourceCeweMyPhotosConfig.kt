/*
 * Holds three folders, each with a title and an optional representatives list and description.
 */
package de.brilaro.ds.cmp

import std.datasource.abstractions.dao.Id

data class DataSourceCeweMyPhotosConfig(
    val timelineFolder: Folder,
    val eventsFolder: Folder,
    val collectionsFolder: Folder
) {

    data class Folder(
        val title: String,
        val representatives: List<Id>?,
        val description: String?
    )
}
