package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.GroupId

/**
 * Implements CriticalIssue directly rather than through a base class, since no area or plane
 * applies.
 */
class ProjectEmptyIssue : CriticalIssue {
    // The project as a whole is affected, so no group is assigned
    override val groupId: GroupId? = null
}
