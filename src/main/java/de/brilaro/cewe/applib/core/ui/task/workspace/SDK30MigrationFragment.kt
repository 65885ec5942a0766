/*
 * Guides the user through picking a storage folder with the system document-tree picker, then runs
 * the storage migration in the background once the expected folder is chosen. onCreate launches
 * the picker on first creation. onActivityResult checks the returned URI and either calls
 * doMigration or shows a dialog that can reopen the picker. doMigration passes the URI to
 * SDK30MigrationWorker through a static field and enqueues the worker. waitForMigrationAndDelete
 * blocks on another background thread until the migration ends, then reports the outcome, enqueues
 * cleanup and refreshes the project index.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.widget.Toast

import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.work.WorkManager

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.sdk30.migration.SDK30CleanupWorker
import de.brilaro.cewe.applib.core.sdk30.migration.SDK30MigrationWorker
import de.brilaro.cewe.applib.core.service.projects.ProjectJobImportAll
import de.brilaro.cewe.applib.core.service.projects.QueueJobKind
import de.brilaro.cewe.applib.core.service.projects.QueueJobStatus
import de.brilaro.core.concurrent.Forked

class SDK30MigrationFragment : Fragment() {

    companion object {
        /**
         * Percent-encoded tree URI, used only as the picker's starting location and never for
         * validation.
         */
        const val SAF_URL = "content://com.android.externalstorage.documents/tree/primary%3AMy%20Photo%20Projects"
        const val EXPECTED_SAF_URL_BEGIN = "content://com.android.externalstorage.documents"
        /**
         * Android's Uri.getPath returns the decoded path, so the picked URI must match this
         * decoded form exactly; a subfolder or another volume gives a different path and is
         * rejected.
         */
        const val EXPECTED_SAF_URL_PATH = "/tree/primary:My Photo Projects"
        @JvmStatic
        fun newInstance() = SDK30MigrationFragment()
    }

    /**
     * Ties the picker result in onActivityResult back to this launch; results carrying any other
     * code are ignored.
     */
    val requestCode = 22899

    private fun openSAFPicker() {
        // Choose a directory using the system's file picker.
        val tmpUri = Uri.parse(SAF_URL)
        // If fromTreeUri returns null, initUri is null and the picker opens at its default
        // location.
        val df = DocumentFile.fromTreeUri(requireContext(), tmpUri)
        val initUri = df?.uri
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // EXTRA_INITIAL_URI exists only from API 26, so older devices always open at the default
        // location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker when your app creates the intent.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initUri)
        }
        startActivityForResult(intent, requestCode)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets state shared with the import prompt and the worker on every destruction, so later
        // screens do not treat a migration as still in progress.
        ViewProjectImportPrompt.signalMigrationDone()
        SDK30MigrationWorker.setMigrationRunning(false)
        WorkManager.getInstance(requireContext()).cancelAllWorkByTag("StopMigrationTag")
    }

    /**
     * Opens the folder picker and shows the manual migration prompt, unless the fragment is restored
     * from a saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment skips this, so recreation does not launch a second picker or repeat
        // the toast.
        if (savedInstanceState == null) {
            openSAFPicker()
            val stringResource = requireContext().getString(R.string.sdk_30_migration_manual_prompt)
            // Substitutes the app-specific projects folder name into the prompt text.
            val message = String.format(stringResource, AppLibSpecificsFactory.getAppSpecifics().projectsFolder)

            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // This storage check runs before the request-code check, so unmounted storage shows the
        // error for any result, including a cancelled picker.
        if(Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Toast.makeText(requireContext(), R.string.sdk_30_migration_manual_unknown_error, Toast.LENGTH_LONG).show()
            return
        }
        // A cancelled picker falls through here and shows nothing.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // A result without data or without a path returns silently.
            val uri = resultData?.data ?: return
            val path = uri.path ?: return
            if(uri != Uri.EMPTY && uri.toString().startsWith(EXPECTED_SAF_URL_BEGIN) && path == EXPECTED_SAF_URL_PATH) {
                doMigration(uri)
            } else {
                // OK dismisses the dialog and reopens the picker, so the user can retry until the
                // right folder is picked or Cancel is pressed.
                Dlg.buildMessage(requireContext())
                    .setTitle(R.string.sdk_30_migration_manual_wrong_folder_dialog_title)
                    .setMessage(
                        String.format(requireContext().getString(R.string.sdk_30_migration_manual_wrong_folder_dialog_body),
                            AppLibSpecificsFactory.getAppSpecifics().projectsFolder)
                    )
                    .addButtonOk { it.dismiss(); openSAFPicker()}
                    .addButtonCancel { it.dismiss() }
                    .create().show()
            }
        }
    }

    private fun doMigration(uri: Uri) {
        // Runs off the main thread, so every toast is posted through main.runNow.
        Forked.forkRun {
            if (SDK30MigrationWorker.isMigrationRunning()) {
                main.runNow {
                    Toast.makeText(requireContext(), R.string.sdk_30_migration_manual_already_running, Toast.LENGTH_SHORT)
                        .show()
                }
                return@forkRun
            }

            // start migration
            SDK30MigrationWorker.sSDK30UriFolder = uri
            // The URI is stored on the worker before the needed-check and the enqueue, so the
            // worker's static field already holds the picked folder when they run.
            if (SDK30MigrationWorker.isMigrationNeeded(requireContext())) {
                ViewProjectImportPrompt.signalMigrationStart()
                SDK30MigrationWorker.enqueueSelf(requireContext().applicationContext)
                // This forks again, so the current background thread ends without waiting.
                waitForMigrationAndDelete(uri)
            } else { // we have already migrated
                // Even when migration is already done, cleanup may still be enqueued for the
                // picked folder.
                if (SDK30CleanupWorker.isCleanupNeeded(requireContext())) {
                    SDK30CleanupWorker.enqueueSelf(requireContext().applicationContext, uri)
                }
                main.runNow {
                    Toast.makeText(requireContext(), R.string.sdk_30_migration_manual_already_finished, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    private fun waitForMigrationAndDelete(uri : Uri) {
        Forked.forkRun {
            // Blocks this background thread until the worker reports that the migration has ended.
            SDK30MigrationWorker.waitForMigration()
            main.runNow {
                if (SDK30MigrationWorker.ESCAPE_FROM_MIGRATION_EMPTY_STORAGE) {
                    // The flag is reset right after it is read, so the empty-storage message is
                    // shown once per run.
                    SDK30MigrationWorker.ESCAPE_FROM_MIGRATION_EMPTY_STORAGE = false
                    context?.let { SDK30MigrationWorker.showStorageEmptyMessage(it) }
                } else {
                    // context is null once the fragment is detached, and in that case no message
                    // is shown and no cleanup is started.
                    context?.also { context ->
                        Toast.makeText(context, R.string.skd_30_migration_finished, Toast.LENGTH_LONG).show()
                        if (SDK30CleanupWorker.isCleanupNeeded(context)) {
                            SDK30CleanupWorker.enqueueSelf(
                                context.applicationContext,
                                uri
                            )
                            // The index refresh runs only when cleanup is enqueued.
                            triggerInitProjects()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the workspace index cache and signals a dummy project status change after the migration.
     */
    private fun triggerInitProjects() {
        Forked.forkRun {
            val cewe = requireActivity().application as AbsApplicationCewe
            // When the workspace is null, clearing the cache is skipped, but the status change is
            // still sent.
            cewe.workspace?.clearIndexCache()
            // Listeners on the dummy project's bus receive a successful RENAME status.
            cewe.serviceProjects.getBroadcastBus(ProjectJobImportAll.DUMMY_PROJECT_ID)
                .onStatusChanged(
                    ProjectJobImportAll.DUMMY_PROJECT_ID,
                    QueueJobKind.RENAME,
                    QueueJobStatus.SUCCESS)
        }
    }
}
