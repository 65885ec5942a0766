/*
 * Gives Java callers a static entry point that passes a project's issues and its fix and cancel
 * callbacks unchanged to the PPM project-check dialog.
 */
package de.brilaro.applib_mobilecase.ui.task.prjcheck

import android.content.Context

import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject

import std.Procedure

object ProjectCheckDialogCase {



		@JvmStatic
		fun showIssues(
			context: Context,
			project: CWProject<*>,
			issues: MutableList<out Issue>,
			tryFix: Procedure<List<Issue>>?,
			onFix: Runnable?,
			onCancel: Runnable?
		) {
			ProjectCheckDialogPPM
				.showIssuesWithGrendelRenderer(
					context,
					project,
					issues,
					tryFix,
					onFix,
					onCancel
				)
		}
}
