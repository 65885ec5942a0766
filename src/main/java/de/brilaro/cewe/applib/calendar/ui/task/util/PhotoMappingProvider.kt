package de.brilaro.cewe.applib.calendar.ui.task.util

import de.brilaro.cewe.wdyppm.v1.GroupId
import std.datasource.abstractions.dao.Id

/**
 * Supplies the photo ids to place on each page of a product.
 */
interface PhotoMappingProvider {

    /**
     * returns a mapping from calendar page id to photo ids which should be put on the page
     */
    fun getGroupToIdMap(productPages: Collection<GroupId>): Map<GroupId, Collection<Id>>
}
