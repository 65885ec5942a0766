/*
 * Opens the shared project-check dialog for a calendar project, supplying a calendar-specific
 * check view. Listing the issues and running the callbacks are left to ProjectCheckDialogPPM.
 */
package de.brilaro.cewe.applib.calendar.ui.task.prjcheck

import android.content.Context

import de.brilaro.cewe.applib.calendar.ui.task.prjcheck.view.ViewProjectCheckCalendar
import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject

import std.Procedure

object ProjectCheckDialogCalendar {
    /**
     * JvmStatic lets Java callers use ProjectCheckDialogCalendar.showIssues without the INSTANCE
     * field.
     */
    @JvmStatic
    fun showIssues(
        context: Context,
        project: CWProject<*>,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>>?,
        onSuccess: Runnable?,
        onCancel: Runnable?
    ) {
        // A new ViewProjectCheckCalendar is built on each call, so the dialog lists pages through
        // the calendar adapter.
        ProjectCheckDialogPPM.showIssuesInCustomView(
            context,
            ViewProjectCheckCalendar(context),
            project,
            issues,
            onIssuesAction,
            onSuccess,
            onCancel
        )
    }
}
