/*
 * Shows the dialogs and starts the service calls for actions on a locally stored project: rename,
 * upload, restore from a snapshot, export to a SAF file, delete and duplicate. Each function
 * builds its UI from the given Context and passes the user's choice to ServiceProjects or
 * UtilServiceProjects, then runs the optional callback where one is given. Export is the only
 * multi-step flow. A background scan finds online sources, a main-thread prompt asks the user
 * about them, a background step may bring them online, and the export then starts on the main
 * thread; a settable task links these steps. No state is kept between calls.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.InputFilter
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import de.brilaro.android.abstractfile.impl.SAFFileImpl
import de.brilaro.android.core.ui.TextRes
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.android.core.ui.dialogs.Dialog
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.analytics.logging.actions.ProjectAction
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects
import de.brilaro.cewe.applib.core.sources.Common
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType
import de.brilaro.cewe.applib.core.utils.NewlineFilter
import de.brilaro.dsError.UtilDSError
import de.brilaro.projectmanager.meta.DTProjectType

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.Pair

import org.slf4j.LoggerFactory

import std.Err
import std.Optional
import std.Result
import std.concurrent.AsyncErr
import std.concurrent.Exec
import std.concurrent.Task
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTRevision
import std.datasource.abstractions.dao.Snapshot

object UtilProjectLocal {
    /**
     * Builds a vertical layout with a message and an edit field holding the current display name,
     * or an empty field if the name is missing, and shows it in a cancelable dialog with a cancel
     * button and a rename button.
     */
    fun renameProject(
        context: Context?,
        projectDTO: DTO,
        primaryProjectId: String?,
        serviceProjects: ServiceProjects,
        onRename: Runnable?,
    ) {
        val mainLayoutLinearLayout = LinearLayout(context)
        mainLayoutLinearLayout.orientation = LinearLayout.VERTICAL

        val textViewDummy = TextView(context)
        textViewDummy.setText(R.string.dlg_rename_project_message)
        val editText = EditText(context)
        editText.setText(projectDTO.get(DTDisplayName::class.java, ""))

        editText.filters = arrayOf<InputFilter>(NewlineFilter())
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.inputType = InputType.TYPE_CLASS_TEXT
        mainLayoutLinearLayout.addView(textViewDummy)
        mainLayoutLinearLayout.addView(editText)
        val padding = UIProperties.GetPadding()
        mainLayoutLinearLayout.setPadding(padding, padding, padding, padding)
        Dlg.buildContent(context).setContent(mainLayoutLinearLayout)
            .setTitle(R.string.dlg_rename_project)
            .addButtonCancel { dlg: Dialog<*> -> dlg.dismiss() }
            .addButton(TextRes.from(R.string.dlg_rename_project_btn)) { dlg: Dialog<*> ->
                val newName = editText.text.toString()
                // The trim predicate strips spaces and control characters, so a name such as "   "
                // counts as empty and is not sent. A non-blank name is passed to rename as typed,
                // including any surrounding spaces.
                if (newName.trim { it <= ' ' }.isNotEmpty()) {
                    serviceProjects.rename(primaryProjectId, newName)
                } else {
                    LoggerFactory.getLogger(ViewProjectLocal::class.java)
                        .info("rename ignored, because the new name is empty")
                }
                dlg.dismiss()
                // onRename runs after every press of the rename button, even when an empty name
                // made the rename a no-op; it does not run on cancel.
                if (onRename != null) {
                    onRename.run()
                }
            }
            .setCancelable(true)
            .create()
            .show()
    }

    /**
     * Wraps the push in a mobile-data check and a waiting dialog. The project is pushed as a
     * one-element list, and onAddedToQueue is run from the callback given to push.
     */
    fun uploadProjectToCMP(
        context: Context,
        primaryProjectId: String,
        onAddedToQueue: Runnable?,
    ) {
        UtilServiceProjects.runWithMobileDataCheck(context) {
            WaitingDialog.forRunnable(context, false, null) {
                UtilServiceProjects.push(
                    listOf(primaryProjectId),
                    context
                ) {
                    if (onAddedToQueue != null) {
                        onAddedToQueue.run()
                    }
                }
            }
        }
    }

    /**
     * Shows the snapshots as a single-choice list of formatted timestamps, in the same order as
     * the snapshots list, so a checked list position is also an index into snapshots.
     */
    fun restoreProject(
        context: Context?,
        serviceProjects: ServiceProjects,
        projectDTO: DTO,
        primaryProjectId: String?,
        snapshots: List<Snapshot>,
        dateFormat: SimpleDateFormat?,
        onRestore: Runnable?,
    ) {

        val currentRevision = projectDTO.get(DTRevision::class.java, "")
        val options: MutableList<String> = ArrayList()
        for (snapshot in snapshots) {
            val timestamp = snapshot.timestamp
            val text = ViewProject.formatTimestamp(dateFormat, Date(timestamp))
            options.add(text)
        }
        // context is force-unwrapped here, so a null Context throws at this point, before any
        // dialog is built.
        val adapter = ArrayAdapter(
            context!!,
            android.R.layout.simple_list_item_single_choice,
            android.R.id.text1,
            options
        )
        // The snapshot whose id equals the project's current revision is pre-checked. With no
        // match the result is -1, and no row starts checked.
        val activeRevisionIndex =
            snapshots.indexOfFirst { snapshot -> snapshot.id == currentRevision }
        val listView = ListView(context)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        val build = AlertDialog.Builder(context)
            .setTitle(R.string.pm_action_restore)
            .setView(listView)
            .setPositiveButton(R.string.pm_action_restore) { myDialog: DialogInterface, _: Int ->
                val selectedRevision = listView.checkedItemPosition
                // With no row checked, the listener returns before restore is called, so pressing
                // the button then restores nothing.
                if (selectedRevision == -1) {
                    return@setPositiveButton
                }
                myDialog.dismiss()
                // Reads checkedItemPosition again; it is the same index already checked against -1
                // above.
                val snapshot1 = snapshots[listView.checkedItemPosition]
                Tracking.logAction(
                    TrackingAction(
                        ProjectAction.RESTORE.name,
                        ActionType.LOG_ONLY
                    )
                )
                serviceProjects.restore(primaryProjectId, snapshot1)
                onRestore?.run()
            }
            .create()
        // The adapter is attached before the active row is selected and checked, so the
        // preselection is applied to rows that exist.
        listView.adapter = adapter
        if (activeRevisionIndex != -1) {
            listView.setSelection(activeRevisionIndex)
            listView.setItemChecked(activeRevisionIndex, true)
        }
        build.show()
    }

    /**
     * Callable from Java as a static method on UtilProjectLocal.
     */
    @JvmStatic
    fun exportProject(
        context: Context,
        primaryProjectId: String?,
        serviceProjects: ServiceProjects,
        safFileUri: Uri,
        onExport: Runnable?,
    ) {
        // Scans the project for online sources on the limited background executor; a scan error is
        // turned into a failed async result.
        val task = Task.create(Exec.inLimitedBackground()) {
            Common.scanProjectForOnlineSources(
                serviceProjects.workspace,
                primaryProjectId
            )
                .flatMapErr { err: Err<*> -> AsyncErr.failed(err) }
        }

        // Shows a non-cancelable progress view bound to the scan task while it runs.
        Dlg.showTask(
            context,
            Optional.none(),
            ViewProgressTaskList.TaskType.NOT_CANCELABLE,
            task
        )
        // Carries the scanned source ids and a flag that is true when bringing sources online
        // should be skipped. For example, a project with no online sources yields (empty, true),
        // and the export then goes ahead directly.
        val settableTask = Task.SettableTask.create<Pair<Collection<String>, Boolean>>()
        task.whenDone(Exec.inMain()) { onlineSources ->
            if (onlineSources.hasErr()) {
                settableTask.set(Result.err(onlineSources.err))
                return@whenDone Result.err(onlineSources.err)
            } else if (onlineSources.get().isEmpty()) {
                settableTask.set(
                    Result.ok(
                        Pair(onlineSources.get(), true)
                    )
                )
                return@whenDone Result.none()
            } else {
                // Builds a comma-separated list of display names; for sources named A and B the
                // message receives "A, B".
                var names: String = ""
                for (source in onlineSources.get()) {
                    val resIdName =
                        SM.get().guessSourceByDataSourceId(source as String)
                            .asNullable()
                            ?.getResIdName()
                    // If any source has no display name, the whole prompt is abandoned.
                    // settableTask is set to the error on this path, so the export does not run
                    // and the error is shown.
                    if (resIdName == null) {
                        val nameErr = DSErr(
                            DSErr.DSErrType.ResourceNotFound,
                            "failed to find name for DS"
                        )
                        settableTask.set(AsyncErr.failed(nameErr))
                        return@whenDone Result.err(nameErr)
                    }
                    var name = context.getString(resIdName)
                    // The display name of the "cwcloud" source is upper-cased using the default
                    // locale.
                    if (source == "cwcloud") {
                        name = name.uppercase(Locale.getDefault())
                    }
                    names = if (names.isEmpty()) name else "$names, $name"
                }

                val message = context.resources
                    .getString(R.string.export_project_include_external_sources, names)

                // The two buttons decide the flag. The no button sets true, so the export runs
                // without bringing sources online. The download button sets false, so
                // bringSourcesOnline runs first.
                Dlg.buildMessage(context)
                    .setMessage(message)
                    .addButton(R.string.cmp_advertisement_button_no) { dlg: Dialog<*> ->
                        settableTask.set(
                            Result.ok(
                                Pair(
                                    onlineSources.get(),
                                    true
                                )
                            )
                        )
                        dlg.dismiss()
                    }
                    .addButton(R.string.online_projects_download) { dlg: Dialog<*> ->
                        settableTask.set(
                            Result.ok(
                                Pair(
                                    onlineSources.get(),
                                    false
                                )
                            )
                        )
                        dlg.dismiss()
                    }
                    .setCancelable(true)
                    .setOnDismissListener { dlg: Dialog<*>?, userCancelled: Boolean ->
                        if (userCancelled) {
                            // Only a user cancel sets an Interrupted error here. The final step
                            // checks this error with UtilDSError.isInterrupt before it shows
                            // anything.
                            settableTask.set(
                                Result.err(
                                    AsyncErr(
                                        AsyncErr.AsyncErrType.Interrupted
                                    )
                                )
                            )
                        }
                    }
                    .create()
                    .show()
                return@whenDone Result.none()
            }
        }

        // Runs on a background executor because bringSourcesOnline is called synchronously. Errors
        // and skip choices pass through unchanged. After a successful bring-online, the user's
        // pair is forwarded with its flag still false.
        settableTask.whenDone(Exec.inBackground()) { rUser ->
            if (rUser.hasErr()) {
                return@whenDone rUser
            }
            if (rUser.get().second) {
                //bring on is skipped, just forward user interaction
                return@whenDone rUser
            }
            val rBringOnline = Common.bringSourcesOnline(
                context,
                rUser.get().first
            )
            if (rBringOnline.isOk) {
                return@whenDone rUser
            } else {
                return@whenDone AsyncErr.failed(rBringOnline.err)
            }
        }.whenDone(Exec.inMain()) { rBringOnline ->
            if (rBringOnline.hasErr()) {
                // Errors that UtilDSError.isInterrupt recognises are not shown. Other errors from
                // the scan, the name lookup or bringing sources online are shown with source
                // names.
                if (!UtilDSError.isInterrupt(rBringOnline.err)) {
                    //show error to user
                    Dlg.fixShowError(
                        context,
                        rBringOnline.err,
                        Optional.some(DefaultSourceNameProvider())
                    )
                }
                return@whenDone Result.err(rBringOnline.err)
            } else {
                // onExport runs before serviceProjects.export is called, not after it finishes.
                if (onExport != null) {
                    onExport.run()
                }
                // The flag passed here is true when there were no online sources or the user chose
                // not to download them, and false after sources were brought online.
                serviceProjects.export(
                    context,
                    primaryProjectId,
                    SAFFileImpl(safFileUri),
                    rBringOnline.get().second
                )

                return@whenDone Result.none()
            }
        }
    }

    /**
     * The confirmation text uses the online wording when isOnline is true. It inserts the display
     * name, or an empty name if none is set.
     */
    fun deleteProject(
        context: Context,
        projectDTO: DTO,
        projectId: String,
        serviceProjects: ServiceProjects,
        isOnline: Boolean,
    ) {
        val name = projectDTO.get(DTDisplayName::class.java, "")
        val text = if (isOnline) {
            context.getString(R.string.pm_msg_reallydelete_on_cewe_myphotos, name)
        } else {
            context.getString(R.string.pm_msg_reallydelete, name)
        }
        DialogBuilderFactory.showNoYesDialog(
            context,
            null,
            TextRes.from(text),
            { dlg -> dlg.dismiss() }
        )
        { dlg ->
            dlg.dismiss()
            // Delete is called only from the yes button, after the dialog is dismissed; the no
            // button only dismisses.
            serviceProjects.delete(projectId, true)
        }
    }

    /**
     * Logs a COPY action and clones the project. Postcards are cloned with no name prefix, and
     * every other type gets the "copy of" string.
     */
    fun duplicateProject(
        context: Context,
        serviceProjects: ServiceProjects,
        projectDTO: DTO,
        projectId: String,
    ) {
        Tracking.logAction(
            TrackingAction(
                ProjectAction.COPY.name,
                ActionType.LOG_ONLY
            )
        )
        val resultProjectType = projectDTO.getAbstraction(DTProjectType::class.java)
        // If the project type cannot be read, projectType is null and the project takes the
        // non-postcard path, so the prefix is applied.
        val projectType = if (resultProjectType.isOk) {
            ProjectType.fromId(resultProjectType.get().value)
        } else null
        if (projectType == ProjectType.POSTCARD) {
            serviceProjects.clone(projectId, Optional.none())
        } else {
            serviceProjects.clone(projectId, Optional.some(context.getString(R.string.pm_copy_of)))
        }
    }
}
