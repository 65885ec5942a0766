/*
 * Deletes the pre-migration project folder after the SDK 30 migration has run, as a foreground
 * WorkManager job with a progress notification, and then writes a done marker into the new project
 * folder. enqueueSelf stores the chosen SAF tree URI in companion state and enqueues unique work.
 * doWork later reads that state to decide whether the old folder is a SAF document or a plain
 * folder under external storage. isCleanupNeeded combines the migration check, the old folder's
 * existence and the marker. While running, the worker subscribes to MigrationProgress and turns
 * each progress callback into an updated notification.
 */
package de.brilaro.cewe.applib.core.sdk30.migration

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import de.brilaro.android.abstractfile.contracts.IFile
import de.brilaro.android.abstractfile.impl.IOFileImpl
import de.brilaro.android.abstractfile.impl.IOFileSystem
import de.brilaro.android.abstractfile.impl.SAFFileImpl
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.sdk30.migration.file.CleanupDoneMarkerFile
import de.brilaro.cewe.applib.core.sdk30.migration.util.MigrationProgress

import io.Files

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SDK30CleanupWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters), MigrationProgress.ProgressSubscriber {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(SDK30CleanupWorker::class.java)

        /**
         * With the default KEEP policy, a second enqueue under this name while one is pending is
         * ignored.
         */
        private const val CLEANUP_UNIQUE_WORK_NAME = "sdk30Cleanup_SAF"
        private var sSDK30MigrationProgress: MigrationProgress? = null
        /**
         * Held only in this process's memory; if it is null when the worker runs, the old folder
         * is taken to be the external-storage path instead of a SAF tree.
         */
        private var sSDK30UriFolder: Uri? = null
            set(value) {
                field = value
            }

        /**
         * The exponential backoff starts at 10 seconds and only takes effect if the work asks to
         * be retried.
         */
        private fun createSDK30CleanupWorkRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(SDK30CleanupWorker::class.java)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10000L,
                    TimeUnit.MILLISECONDS
                ) // 10 seconds
                .build()
        }

        /**
         * A non-null tree URI means the user picked the old folder through SAF.
         */
        private fun getMigrationByHand(): Boolean {
            return sSDK30UriFolder != null
        }

        @JvmStatic
        fun isCleanupNeeded(context: Context): Boolean {
            val isMigrationNeeded = SDK30MigrationWorker.isMigrationNeeded(context)

            val oldProjectDir: IFile = getOldProjectDirFile(context) ?: return false

            val isMigrationAlreadyDone = CleanupDoneMarkerFile.exists(
                context,
                IOFileSystem(SDK30MigrationWorker.getNewProjectDirFile(context))
            )

            return !isMigrationNeeded && oldProjectDir.exists(context) && !isMigrationAlreadyDone
        }

        /**
         * The `?: return null` inside the SAF branch exits the whole function, so it yields null
         * when the URI is unset or DocumentFile.fromTreeUri returns null.
         */
        private fun getOldProjectDirFile(context: Context): IFile? {
            return if (getMigrationByHand()) {
                val documentFile = DocumentFile.fromTreeUri(context, sSDK30UriFolder ?: return null)
                SAFFileImpl(documentFile?.uri ?: return null)
            } else {
                IOFileImpl(
                    File(
                        Environment.getExternalStorageDirectory(),
                        AppLibSpecificsFactory.getAppSpecifics().projectsFolder
                    )
                )
            }
        }

        @JvmStatic
        @JvmOverloads
        fun enqueueSelf(
            applicationContext: Context,
            sdk30UriFolder: Uri,
            existingWorkPolicy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP
        ) {
            sSDK30UriFolder = sdk30UriFolder
            val workRequest = createSDK30CleanupWorkRequest()

            // enqueue the work request
            WorkManager.getInstance(applicationContext)
                .enqueueUniqueWork(
                    CLEANUP_UNIQUE_WORK_NAME,
                    existingWorkPolicy,
                    workRequest
                )
        }
    }

    private val notificationManager: NotificationManager =
        applicationContext.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
    /**
     * Created lazily on the first notification and reused, so later progress updates modify the
     * same builder.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * The notification id is shared with onProgress and with the cancel in doWork, so updates
     * replace the foreground notification and the cancel removes it.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val notification =
            buildNotification(MigrationProgress.Progress.Preparing)
                ?: throw RuntimeException("Failed to create notification")
        return ForegroundInfo(R.id.notification_sdk_30_id, notification)
    }

    /**
     * On the first call the progress argument is ignored and the freshly built default
     * notification is returned. Later calls apply the progress to the cached builder before
     * building. Returns null only if SDK30WorkerUtil.buildNotificationBuilder returned null.
     */
    private fun buildNotification(progress: MigrationProgress.Progress): Notification? {
        var notificationBuilder: NotificationCompat.Builder? =
            this.notificationBuilder
        if (notificationBuilder == null) {
            notificationBuilder =
                SDK30WorkerUtil.buildNotificationBuilder(applicationContext)
            this.notificationBuilder = notificationBuilder
            return notificationBuilder?.build()
        }
        notificationBuilder?.let {
            SDK30WorkerUtil.updateNotification(
                applicationContext,
                it, progress
            )
        }
        return this.notificationBuilder?.build()
    }

    // It is worth mentioning that the result of this CoroutineWorker execution
    // does not depend on the user defined migration.
    @Throws(IOException::class)
    override suspend fun doWork(): Result {
        // Promotes the job to the foreground before any deletion starts, so it runs with a visible
        // notification.
        setForeground(createForegroundInfo())

        // Registers this worker for callbacks before signalling Cleanup, so the Cleanup update
        // reaches onProgress.
        sSDK30MigrationProgress?.register(this)

        sSDK30MigrationProgress?.signalProgress(MigrationProgress.Progress.Cleanup)

        try {
            // The old project dir is either a SAF file chosen by hand or a plain file.
            val oldProjectDir = getOldProjectDirFile(applicationContext)
                ?: throw NullPointerException("old project directory is null")

            logger.debug("about to delete old project dir {}", oldProjectDir)

            // The old folder is resolved again here. In the plain branch the cast to IOFileImpl
            // holds because getOldProjectDirFile builds an IOFileImpl whenever no tree URI is set.
            if (getMigrationByHand()) {
                // SAF file chosen by hand.
                getOldProjectDirFile(applicationContext)?.delete(applicationContext)
            } else {
                // plain file.
                val iFile = (getOldProjectDirFile(applicationContext) as IOFileImpl).file
                Files.deleteOrSkip(iFile)
            }

            logger.debug("successfully deleted the old project dir")

        } catch (e: Exception) {
            // Every exception is caught. Only IOException and NullPointerException are logged, and
            // execution continues to the marker step either way.
            if (e is IOException || e is NullPointerException) {
                // deletion of project dir has failed. This is not fatal, not even harmful (user might
                // waste a bit of storage space though). We can move on.
                logger.warn("failed to delete old project dir", e)
            }
        } finally {
            // Close sSDK30MigrationProgress before it is set to null below.
            sSDK30MigrationProgress?.close()
            // Removes the notification posted under the foreground id once cleanup ends.
            notificationManager.cancel(R.id.notification_sdk_30_id)
            sSDK30MigrationProgress = null
        }

        // Written whether or not the deletion succeeded, so isCleanupNeeded reports false
        // afterwards and the cleanup is not scheduled again through that check.
        CleanupDoneMarkerFile.create(
            applicationContext,
            IOFileSystem(SDK30MigrationWorker.getNewProjectDirFile(applicationContext))
        )

        return Result.success()
    }

    /**
     * Called by MigrationProgress for each update; the rebuilt notification is posted under the
     * same id as the foreground notification.
     */
    override fun onProgress(progress: MigrationProgress.Progress) {
        val notification = buildNotification(progress)
        notificationManager.notify(R.id.notification_sdk_30_id, notification)
    }
}
