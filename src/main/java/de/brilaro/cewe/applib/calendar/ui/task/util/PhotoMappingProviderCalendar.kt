/*
 * Collects photo ids per calendar month and turns them into a page-to-photos map. Callers first
 * fill months with setImages and may set a starting month. Then getGroupToIdMap lays month pages 1
 * to 12 out from that start. Months without photos, and product pages not yet in the map, get an
 * empty list.
 */
package de.brilaro.cewe.applib.calendar.ui.task.util

import de.brilaro.cewe.calendar.CalendariumSettings.Month
import de.brilaro.cewe.wdyppm.v1.GroupId
import std.datasource.abstractions.dao.Id

class PhotoMappingProviderCalendar : PhotoMappingProvider {

    var mStartingMonth: Month? = null
    val mInternalMap: HashMap<Month, Collection<Id>> = HashMap()

    override fun getGroupToIdMap(productPages: Collection<GroupId>): Map<GroupId, Collection<Id>> {
        return mutableMapOf<GroupId, Collection<Id>>().apply {
            for (monthPageNumber in 1..12) {
                // With starting month id 10, page 3 gives (10 + 3 - 1) % 12 = 0. With no starting
                // month, pages map to ids 0 to 11.
                val monthId = ((mStartingMonth?.id ?: 0) + monthPageNumber - 1) % 12 // (startMonth + monthPages) % 12
                val month = Month.getById(monthId)
                val groupId = GroupId.getMonth(monthPageNumber)
                if(mInternalMap.containsKey(month)) {
                    put(groupId, mInternalMap[month]!!)
                } else {
                    put(groupId, emptyList())
                }
            }
            for(page in productPages) {
                if(!containsKey(page)) {
                    put(page, emptyList())
                }
            }
        }
    }

    fun setImages(targetMonth: Month, imageIds: Collection<Id>) {
        mInternalMap[targetMonth] = imageIds
    }

    fun setStartingMonth(startingMonth: Month) {
        mStartingMonth = startingMonth
    }

}
