/*
 * Area issue whose area id and group id are read once, at construction, from the area and its
 * parent group.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

open class AreaIssueBase(
        final override val area: Area,
        final override val planes: List<Plane>
) : AreaIssue {

    override val areaId: String = area.id
    override val groupId: GroupId = area.parentGroup.id
}
