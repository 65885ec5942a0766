/*
 * Issue for one area and its planes; it must name a non-null group id.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

interface AreaIssue : Issue {
    val area: Area
    val areaId: String
    val planes: List<Plane>

    override val groupId: GroupId
}
