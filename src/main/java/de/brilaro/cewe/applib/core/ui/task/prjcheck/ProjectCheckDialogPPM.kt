/*
 * Builds a fullscreen dialog around a project-check view, fills the view with the project's issues
 * and wires the view's callbacks to the caller's actions. The two renderer shortcuts differ only
 * in which view they create and hand to showIssuesInCustomView, which does all the work. The
 * dialog is shown first, then the issues are set, then the view's onEditPage and onNext hooks are
 * assigned. Each hook runs the caller's callback and then dismisses the dialog.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck

import android.content.Context

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.AbsViewProjectCheck
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithGrendelRenderer
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithLegacyRenderer
import de.brilaro.cewe.project.CWProject

import std.Procedure

/**
 * Shows the issues of a project check in a fullscreen dialog.
 *
 */
object ProjectCheckDialogPPM {

    @JvmStatic
    fun showIssues(
        context: Context,
        project: CWProject<*>,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>>?,
        onSuccess: Runnable?,
        onCancel: Runnable?,
    ) {
        showIssuesInCustomView(
            context,
            ViewProjectCheckWithLegacyRenderer(context),
            project,
            issues,
            onIssuesAction,
            onSuccess,
            onCancel,
        )
    }

    @JvmStatic
    fun showIssuesWithGrendelRenderer(
        context: Context,
        project: CWProject<*>,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>>?,
        onSuccess: Runnable?,
        onCancel: Runnable?,
    ) {
        showIssuesInCustomView(
            context,
            ViewProjectCheckWithGrendelRenderer(context),
            project,
            issues,
            onIssuesAction,
            onSuccess,
            onCancel,
        )
    }

    @JvmStatic
    fun showIssuesInCustomView(
        context: Context,
        view: AbsViewProjectCheck,
        project: CWProject<*>,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>>?,
        onSuccess: Runnable?,
        onCancel: Runnable?
    ) {
        // The shown dialog is kept so that the view hooks assigned below can dismiss it.
        val dialog = UtilDialog.createFullscreen(context, view, context.getString(R.string.project_issues_title))
            .setBackButtonListener {
                onCancel?.run()
            }.create().show()

        view.setIssues(project, issues)

        // Without onIssuesAction, this code leaves onEditPage as the view already had it.
        if (onIssuesAction != null) {
            view.onEditPage = Runnable {
                // The view's selection is read when the hook fires, not when the dialog opens.
                onIssuesAction.apply(view.selectedIssues)
                dialog.dismiss()
            }
        }

        view.onNext = Runnable {
            onSuccess?.run()
            dialog.dismiss()
        }
    }
}
