/*
 * Forwards project-check issues and their three nullable callbacks unchanged to
 * ProjectCheckDialogPPM.showIssuesWithGrendelRenderer.
 */
package de.brilaro.applib.eventbox.ui.task.prjcheck

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject
import std.Procedure

object ProjectCheckDialogEventBox {

    /**
     * Java callers can call showIssues directly on the class instead of through INSTANCE.
     */
    @JvmStatic
    fun showIssues(
        context: Context,
        project: CWProject<*>,
        issues: List<Issue>,
        finishedCallback: Procedure<List<Issue>>?,
        stalledCallback: Runnable?,
        handledCallback: Runnable?
    ) {
        ProjectCheckDialogPPM.showIssuesWithGrendelRenderer(
            context,
            project,
            issues,
            finishedCallback,
            stalledCallback,
            handledCallback
        )
    }
}
