package de.brilaro.cewe.applib.print.ui.task.prjcheck

import android.content.Context

import de.brilaro.android.core.ui.dialogs.Dialog
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.UtilIssue
import de.brilaro.cewe.applib.print.R
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintLowResolutionIssue

import std.Procedure

object ProjectCheckDialogPrints {

    /**
     * This helping method will quickly generate a message box. The user first sees the result of his actions until one
     * of the buttons has been clicked
     *
     * @param ctx Context to be used
     * @param message Message to be shown to the user
     * @param message_ok Text to be shown on the button
     * @param runnable Runnable to called after the button has been clicked (and the dialog dismissed)
     * @param cancel Runnable to call after the user simply dismissed the dialog (e.g. using back button)
     *
     */
    private fun showMessage(
        ctx: Context,
        message: String,
        message_ok: String,
        runnable: Runnable?,
        cancel: Runnable?
    ) {
        Dlg.buildMessage(ctx)
            .setCancelable(true)
            .setMessage(message)
            .addButton(message_ok) { dlg ->
                dlg.dismiss()
                // The action runs after dismiss, so it is not tied to a dialog that is still
                // showing.
                runnable?.run()
            }
            .setOnDismissListener { it, backKeyPressed ->
                if (backKeyPressed && cancel != null) {
                    cancel.run()
                }
            }.create()
            .show()
    }

    /**
     * Shows a message for the first kind of issue found in the given list. If there is nothing to report,
     * onSuccess is called directly.
     *
     * @param context Context to be used
     * @param issues Issue list to be tested
     * @param onIssuesAction Called with the issues the shown message refers to
     * @param onSuccess Lambda to call if the Issues-list has been handled, and more steps should be done
     * @param onCancel Lambda called if user cancels tests dialog
     *
     */
    @JvmStatic
    fun showIssues(
        context: Context,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>?>?,
        onSuccess: Runnable?,
        onCancel: Runnable?
    ) {
        // Check if there are any warnings to be printed
        when {
            // Branches are checked in priority order and only the first match is shown, so an
            // empty project hides all other issues and low resolution is reported only when no
            // file is unreadable or missing.
            issues.any { it is ProjectEmptyIssue } -> {
                // Both the button and the back key call onCancel here, so an empty project never
                // reaches onSuccess.
                showMessage(
                    context,
                    context.getString(R.string.check_empty_project),
                    context.getString(R.string.button_okay),
                    onCancel,
                    onCancel
                )
            }
            issues.any { UtilIssue.isIssueAccessDeniedError(it) } -> {
                // Only the access-denied issues are passed on, and their count (for example 3 of 5
                // issues) picks the plural form of the message.
                val listFiles = issues.filter { UtilIssue.isIssueAccessDeniedError(it) }
                showMessage(
                    context,
                    context.resources.getQuantityString(
                        R.plurals.pb_check_files_could_not_access,
                        listFiles.size,
                        listFiles.size
                    ),
                    context.getString(R.string.button_ok),
                    Runnable { onIssuesAction?.apply(listFiles) },
                    onCancel
                )
            }
            issues.any { UtilIssue.isIssueFileNotFoundError(it) } -> {
                // The message carries no count, so only the filtered list passed to onIssuesAction
                // tells the caller which files are missing.
                val listFiles = issues.filter { UtilIssue.isIssueFileNotFoundError(it) }
                showMessage(
                    context,
                    context.getString(R.string.check_missing_remove_nocount),
                    context.getString(R.string.button_okay),
                    Runnable { onIssuesAction?.apply(listFiles) },
                    onCancel
                )
            }
            issues.any { it is PrintLowResolutionIssue } -> {
                val listFiles = issues.filterIsInstance<PrintLowResolutionIssue>()
                // Unlike the other branches, the issues are handed over before the dialog opens,
                // not after the button is clicked.
                onIssuesAction?.apply(listFiles)
                // Clicking ignore continues with onSuccess; the back key calls onCancel instead.
                showMessage(
                    context,
                    context.getString(R.string.pb_text_image_low_dpi),
                    context.getString(R.string.dlg_ignore_message),
                    onSuccess,
                    onCancel
                )
            }
            else -> onSuccess?.run()
        }
    }
}
