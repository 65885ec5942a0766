/*
 * Classifies project-check issues by reading the planes an issue covers and by telling whether an
 * access issue comes from a missing file or denied access, with the error test left to UtilAccess.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.UtilAccess
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.PlaneIssue
import de.brilaro.cewe.wdyppm.v1.Plane

object UtilIssue {
    @JvmStatic
    fun getPlanes(issue: Issue): List<Plane> {
        // Area issues give their plane list, plane issues a one-element list, and any other issue
        // an empty list.
        return if (issue is AreaIssue) issue.planes else if (issue is PlaneIssue) listOf(issue.plane) else emptyList()
    }

    @JvmStatic
    fun isIssueFileNotFoundError(issue: Issue): Boolean {
        return issue is AccessIssue && UtilAccess.isFileNotFoundError(issue.accessError)
    }

    @JvmStatic
    fun isIssueAccessDeniedError(issue: Issue): Boolean {
        return issue is AccessIssue && UtilAccess.isAccessDeniedError(issue.accessError)
    }
}
