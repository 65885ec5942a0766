/*
 * Issue about one group, whose group id is never null here.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId

interface GroupIssue : Issue {
    val group: Group
    override val groupId: GroupId
}
