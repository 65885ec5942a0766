/*
 * Shows a card project's check issues by handing a newly built ViewProjectCheckCard, together with
 * the caller's project, issues and callbacks, to ProjectCheckDialogPPM.showIssuesInCustomView.
 */
package de.brilaro.cewe.applib.card.ui.task.prjcheck

import android.content.Context

import de.brilaro.cewe.applib.card.ui.task.prjcheck.view.ViewProjectCheckCard
import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject

import std.Procedure

object ProjectCheckDialogCard {
    @JvmStatic
    fun showIssues(context: Context, project: CWProject<*>, issues: List<Issue>, onIssuesAction: Procedure<List<Issue>>?, onSuccess: Runnable?, onCancel: Runnable?) {
        // A fresh view is created on each call, bound to the given context.
        ProjectCheckDialogPPM.showIssuesInCustomView(context, ViewProjectCheckCard(context), project, issues, onIssuesAction, onSuccess, onCancel)
    }
}
