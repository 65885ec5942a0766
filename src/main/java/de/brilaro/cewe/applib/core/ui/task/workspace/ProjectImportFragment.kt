/*
 * Lets the user pick a project file and imports it. onCreate registers the content picker on every
 * creation but launches it only on a fresh start. The chosen URI goes to handleUri, which shows a
 * failure dialog for a null or empty URI or a name without the .cwx suffix, and otherwise hands
 * the import to fragmentThreads. isFailureDialogShowing records whether that dialog is up. It is
 * saved with the instance state and re-shown on restore. OK clears the flag and reopens the
 * picker, and Cancel just clears it.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import de.brilaro.android.abstractfile.impl.SAFFileImpl
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects
import de.brilaro.cewe.applib.core.utils.FragmentThreads

class ProjectImportFragment : Fragment() {
    private lateinit var fragmentThreads: FragmentThreads
    private lateinit var getContent: ActivityResultLauncher<String>

    private var isFailureDialogShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentThreads = FragmentThreads(this)

        // AndroidX requires registration before the fragment is started, so it happens here on
        // each creation and lets a result that arrives after recreation still reach handleUri.
        getContent = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            handleUri(uri)
        }

        if (savedInstanceState == null) {
            getContent.launch(WILDCARD_MIME_TYPE)
        } else {
            restoreDialogIfNeeded(savedInstanceState)
        }
    }

    private fun restoreDialogIfNeeded(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A missing key reads as false, so no dialog is shown.
            isFailureDialogShowing = savedInstanceState.getBoolean(IS_DIALOG_SHOWING_KEY)
            if (isFailureDialogShowing) {
                showFailureDialog()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_DIALOG_SHOWING_KEY, isFailureDialogShowing)
    }

    private fun handleUri(uri: Uri?) {
        if (uri == Uri.EMPTY || uri == null) {
            showFailureDialog()
            return
        }

        // The display name from the provider (or else the last path segment) is checked for
        // the .cwx suffix, and the check is case-sensitive. Without either, this throws.
        val fileName = queryDisplayName(uri) ?: uri.pathSegments.last()
        if (fileName.endsWith(CWX_FILE_EXTENSION).not()) {
            showFailureDialog()
            return
        }

        // The import is started through fragmentThreads and not on this callback; no result or
        // error comes back to this method.
        fragmentThreads.forkIgnoreInterrupt {
            UtilServiceProjects.importProject(context, SAFFileImpl(uri))
        }
    }

    /**
     * Returns the first column of the first row. It gives null when the query returns no cursor or
     * an empty one, and use closes the cursor either way.
     */
    private fun queryDisplayName(uri: Uri): String? =
        requireContext().contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }

    private fun showFailureDialog() {
        // The flag is set before showing, so a state save while the dialog is open records it.
        isFailureDialogShowing = true

        Dlg.buildMessage(requireContext())
            .setTitle(getString(R.string.import_error_wrong_file_dialog_title))
            .setMessage(getString(R.string.import_error_wrong_file_dialog_body))
            .addButtonOk {
                isFailureDialogShowing = false
                it.dismiss()
                // The flag is cleared first, so if the picker result leads to another failure, the
                // new dialog sets it again.
                getContent.launch(WILDCARD_MIME_TYPE)
            }
            .addButtonCancel {
                isFailureDialogShowing = false
                it.dismiss()
            }
            .create()
            .show()
    }

    companion object {
        private const val IS_DIALOG_SHOWING_KEY = "isDialogShowing"
        /**
         * The suffix match in handleUri is exact, so "Book.CWX" is rejected.
         */
        private const val CWX_FILE_EXTENSION = ".cwx"
        /**
         * Any MIME type may be picked, and the filtering is left to the suffix check.
         */
        private const val WILDCARD_MIME_TYPE = "*/*"

        @JvmStatic
        fun newInstance(): ProjectImportFragment {
            return ProjectImportFragment()
        }
    }
}
