/*
 * Asks the user for a folder and exports a project into a new .cwx file there. newInstance puts
 * the name, project ID and callback into plain fields, not arguments. onCreate opens the system
 * tree picker only on a fresh start with both strings set. onSaveInstanceState keeps only the name
 * and ID across recreation, so onExport is null after a restore. The picked folder comes back in
 * onActivityResult, which creates the file, gets the projects service on a forked thread and runs
 * the export through main.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.content.Intent
import android.os.Bundle

import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.log.Log

/**
 * This fragment will prompt the user for the location to export the project instance to.
 */
class ExportFragment : Fragment() {
    /**
     * Incoming results are matched against this value in onActivityResult.
     */
    val requestCode = 22898

    var fileName = ""
    var primaryProjectID = ""
    var onExport: Runnable? = null
    var serviceProjects: ServiceProjects? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("file_name") ?: ""
            primaryProjectID = savedInstanceState.getString("project_id") ?: ""
        }

        // After recreation the picker is not opened again, and a result that is still pending
        // arrives through onActivityResult.
        if (savedInstanceState == null && fileName != "" && primaryProjectID != "") {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("file_name", fileName)
        outState.putString("project_id", primaryProjectID)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // Each step returns silently when it yields null: no data (for example a cancel), no
            // tree document, or no created file.
            val treeUri = data?.data ?: return
            val directory = DocumentFile.fromTreeUri(requireContext(), treeUri) ?: return
            // The extension is appended to the stored name, so "Album" becomes "Album.cwx".
            val createdFile = directory.createFile("* / *", "$fileName.cwx") ?: return
            Log.e(ExportFragment::class.java, "Created new File at URI ${createdFile.uri}")
            Forked.fork {
                // The service lookup runs on the forked thread, and only its result is passed to
                // main for the export.
                val serviceProject = AbsApplicationCewe.getServiceProjects(context)
                main.runNow {
                    UtilProjectLocal.exportProject(requireContext(), primaryProjectID, serviceProject, createdFile.uri, onExport)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(fileName: String, primaryProjectID: String, onExport: Runnable): ExportFragment {
            val fragment = ExportFragment()
            fragment.fileName = fileName
            fragment.primaryProjectID = primaryProjectID
            fragment.onExport = onExport

            return fragment
        }
    }
}
