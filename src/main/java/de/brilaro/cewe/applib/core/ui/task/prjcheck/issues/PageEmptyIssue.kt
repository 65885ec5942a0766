/*
 * Reports a page plane as an issue of its group, without the CriticalIssue marker.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.PlaneIssue
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * GroupIssue members go to a GroupIssueBase made once from the group when this is constructed.
 */
class PageEmptyIssue(group: Group, override val plane: Plane) : GroupIssue by GroupIssueBase(group), PlaneIssue
