/*
 * Shows how much space the project files and the other app data take, and lets the user wipe
 * either group. Each wipe first broadcasts through ManageSpaceBroadcastReceiver so that other app
 * processes exit. It then waits inside a waiting dialog until no process named after the package
 * is left, deletes the files and recomputes both size texts. Pressing back ends this process as
 * well.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.managespace

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.text.format.Formatter
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ManageSpaceActivityBinding
import de.brilaro.cewe.applib.core.utils.CustomTagHandler
import de.brilaro.cewe.applib.core.utils.WDYHtml

import io.Files

import java.io.File

import kotlin.system.exitProcess

class ManageSpaceActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the size texts and click listeners use it.
     */
    lateinit var binding: ManageSpaceActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ManageSpaceActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Sizes are computed right away on creation by walking the directories.
        updateStorageSizeTexts()

        binding.clearProjectsStorage.setOnClickListener(clearProjectsListener)
        binding.cleardataStorage.setOnClickListener(clearDataListener)
    }

    private fun updateStorageSizeTexts() {
        // The formatted size is put into a string resource, which is then parsed as HTML with
        // CustomTagHandler.
        binding.storageAmountProjects.text =
            WDYHtml.fromHtml(
                getString(
                    R.string.manage_storage_projects_amount,
                    computeProjectStorageSize()
                ), WDYHtml.FROM_HTML_MODE_COMPACT, null, CustomTagHandler()
            )
        binding.storageAmountdata.text =
            WDYHtml.fromHtml(
                getString(
                    R.string.manage_storage_data_amount,
                    computeAppDataStorageSize()
                ), WDYHtml.FROM_HTML_MODE_COMPACT, null, CustomTagHandler()
            )
    }

    /**
     * Removes every file under the app-specific external files directory unless shouldIgnoreFile
     * matches its path.
     */
    private val clearProjectsListener = View.OnClickListener {
        // The broadcast has to come before the wait, because it is what makes the other process
        // exit; without it the wait loop keeps polling.
        sendManageSpaceBroadcast()

        WaitingDialog.forRunnable(this, false, getString(R.string.manage_storage_activity_title)) {
            waitForMainProcessExit()
            Files.walkRecursive(getExternalFilesDir(null)) { file ->
                if (!shouldIgnoreFile(file)) {
                    Files.delete(file)
                }
            }
            // The size texts are refreshed through main.runNow and not directly from inside the
            // runnable.
            main.runNow { this.updateStorageSizeTexts() }
        }
    }

    private val clearDataListener = View.OnClickListener {
        sendManageSpaceBroadcast()
        WaitingDialog.forRunnable(this, false, getString(R.string.manage_storage_activity_title)) {
            waitForMainProcessExit()
            fun deleteAction(file: File) {
                if (!shouldIgnoreFile(file)) {
                    Files.delete(file)
                }
            }
            // Clears temporary online projects, shared preferences, both caches and the internal
            // files directory.
            Files.walkRecursive(getDir("tmpOnlineProjects", Context.MODE_PRIVATE)) { deleteAction(it) }
            Files.walkRecursive(File(applicationInfo.dataDir, "shared_prefs")) { deleteAction(it) }
            Files.walkRecursive(cacheDir) { deleteAction(it) }
            Files.walkRecursive(this.externalCacheDir) { deleteAction(it) }
            Files.walkRecursive(filesDir) { deleteAction(it) }

            // keep only the first task, close all others
            val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.appTasks.drop(1).forEach { it.finishAndRemoveTask() }

            main.runNow { this.updateStorageSizeTexts() }
        }
    }

    // blocks until no process named like the package (the main app process) is running anymore
    private fun waitForMainProcessExit() {
        val currentProcessName = applicationContext.packageName
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        fun isMainProcessRunning(): Boolean = am.runningAppProcesses.any { it.processName == currentProcessName }

        // Polls every 5 ms and has no timeout. If this process itself were named after the
        // package, the loop would never end.
        while (isMainProcessRunning()) {
            Thread.sleep(5)
        }
    }

    private fun shouldIgnoreFile(file: File): Boolean {
        // Plain substring test, so an entry matches any file whose absolute path contains it
        // anywhere.
        return IGNORE_FILES.any { file.absolutePath.contains(it) }
    }

    override fun onBackPressed() {
        // finishAffinity closes the activities of this task, and exitProcess then ends the
        // process.
        finishAffinity()
        exitProcess(0)
    }

    private fun sendManageSpaceBroadcast() {
        sendBroadcast(ManageSpaceBroadcastReceiver.createIntent())
    }


    private fun computeProjectStorageSize(): String {
        var size = 0L

        val dir = requireNotNull(getExternalFilesDir(null))
        size += computeFileSize(dir)

        // Totals below 1,000,000 bytes show as zero; for example, 400,000 bytes is formatted as 0
        // bytes, while 2,500,000 is formatted as it is.
        if(size<1_000_000) {
            size = 0
        }
        return Formatter.formatFileSize(this, size)
    }

    private fun computeAppDataStorageSize(): String {
        var size = 0L
        size += computeFileSize(this.filesDir)
        size += computeFileSize(this.cacheDir)
        size += computeFileSize(this.externalCacheDir!!)
        if(size<1_000_000) {
            size = 0
        }
        return Formatter.formatFileSize(this, size)
    }

    /**
     * Adds up File.length() over every entry that Files.listRecursive returns under dir.
     */
    private fun computeFileSize(dir: File): Long =
        Files.listRecursive(dir).map { it.length() }.sum()

    companion object {
        private val IGNORE_FILES = arrayOf<String>()

        private const val FILE_SIZE_CUTOFF = 1_000_000

    }
}
