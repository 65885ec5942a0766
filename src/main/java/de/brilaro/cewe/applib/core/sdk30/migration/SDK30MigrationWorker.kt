/*
 * Copies projects from a folder the user picked through the Storage Access Framework into the
 * app-specific external files directory, as a foreground WorkManager job. The companion holds
 * process-wide state: the picked tree URI, a running flag guarded by sLock, a trigger that callers
 * block on, and one MigrationProgress that relays progress events. enqueueSelf schedules the
 * unique work, then resets the trigger and sets the running flag. doWork checks the folder and the
 * done-marker, prepares the target directory, goes foreground and runs SDK30Migration. From the
 * directory check onwards, each exit signals the trigger and clears the flag, while onProgress
 * turns each progress event into a notification update.
 */
package de.brilaro.cewe.applib.core.sdk30.migration

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Environment
import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import de.brilaro.android.abstractfile.contracts.IFile
import de.brilaro.android.abstractfile.impl.IOFileImpl
import de.brilaro.android.abstractfile.impl.IOFileSystem
import de.brilaro.android.abstractfile.impl.SAFFileImpl
import de.brilaro.android.abstractfile.impl.SAFFileSystem
import de.brilaro.android.abstractfile.util.SAFUtil
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig
import de.brilaro.cewe.applib.core.sdk30.migration.file.MigrationDoneMarkerFile
import de.brilaro.cewe.applib.core.sdk30.migration.util.MigrationProgress
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProjectImportPrompt
import de.brilaro.cewe.applib.core.utils.SupportietySilentLogger
import de.brilaro.cewe.applib.core.utils.findActivityOrNull
import de.brilaro.core.concurrent.TriggerCondition
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.slf4j.LoggerFactory

/**
 * Worker that does the copy and also subscribes to its own progress, so each event updates the
 * notification it shows.
 */
class SDK30MigrationWorker(context: Context, workerParameters: WorkerParameters) :
   CoroutineWorker(context, workerParameters), MigrationProgress.ProgressSubscriber {
   companion object {
      const val sStoppingMigrationTag = "StopMigrationTag"
      /**
       * Read under sLock and written under sLock by enqueueSelf and doWork; setMigrationRunning
       * writes it without the lock.
       */
      private var sIsMigrationRunning = false
      private const val MIGRATION_UNIQUE_WORK_NAME = "sdk30Migration_SAF"
      private const val INPUT_DATA_RUN_ONCE = "input_run_once"
      /**
       * When true, a failed migration is logged but not sent through fileTicket.
       */
      var ESCAPE_FROM_MIGRATION_EMPTY_STORAGE = false
      @JvmStatic
      var sSDK30UriFolder: Uri? = null
      /**
       * Reset by enqueueSelf and signalled when doWork finishes; waitForMigration blocks on it.
       */
      private var sSDK30MigrationTrigger = TriggerCondition()

      private var sSDK30MigrationProgress: MigrationProgress = MigrationProgress()
      private var sLock = Object()

      private val logger = LoggerFactory.getLogger(SDK30MigrationWorker::class.java)

      /**
       * Retries back off exponentially from 10 seconds. The tag lets callers cancel by tag, and
       * runOnce travels as input data that doWork reads with a default of true.
       */
      private fun createSDK30MigrationWorkRequest(runOnce: Boolean = true): OneTimeWorkRequest {
         val builder = OneTimeWorkRequest.Builder(SDK30MigrationWorker::class.java).setBackoffCriteria(
               BackoffPolicy.EXPONENTIAL,
               10_000,
               TimeUnit.MILLISECONDS
         ).addTag(sStoppingMigrationTag)

         val inputData: Data = workDataOf(INPUT_DATA_RUN_ONCE to runOnce)
         return builder.setInputData(inputData).build()
      }

      @JvmStatic
      fun isMigrationRunning(): Boolean {
         synchronized(sLock) { return sIsMigrationRunning }
      }

      @JvmStatic
      @Throws(InterruptedException::class)
      fun waitForMigration() {
         sSDK30MigrationTrigger.await()
      }

      @JvmStatic
      val migrationByHand: Boolean
         get() = sSDK30UriFolder != null

      fun setMigrationRunning(running: Boolean) {
         sIsMigrationRunning = running
      }

      @JvmStatic
      fun isMigrationNeeded(context: Context): Boolean {
         val dir = getNewProjectDirFile(context)
         val file = IOFileSystem(dir)

         try {
            // An absent marker means migration is still needed; an IOException is rethrown
            // unchecked, so callers need not declare it.
            return !MigrationDoneMarkerFile.exists(context, file)
         } catch (e: IOException) {
            throw java.lang.IllegalStateException("failed to check if SDK30Migration marker file exists", e)
         }
      }

      /**
       * Without a picked folder this is the legacy projects folder at the external storage root.
       * Otherwise it is the tree's document URI wrapped as a SAF file, or null if the tree cannot
       * be resolved.
       */
      private fun getOldProjectDirFile(context: Context): IFile? {
         if (!migrationByHand) {
            val directory = Environment.getExternalStorageDirectory()
            return IOFileImpl(File(directory, projectsFolderName))
         } else {
            if (sSDK30UriFolder == null) return null
            val file = DocumentFile.fromTreeUri(context, sSDK30UriFolder!!)
            var uri: Uri? = null
            if (file != null) uri = file.uri
            uri?.let {
               return SAFFileImpl(uri)
            }
            return null
         }
      }

      /**
       * Confirming ends every activity of the task and exits the process only while no folder has
       * been picked; otherwise the button just closes the dialog.
       */
      fun showStorageEmptyMessage(context: Context) {
         AlertDialog.Builder(context)
               .setTitle(context.getString(R.string.sdk_30_migration_abort))
               .setMessage(context.getString(R.string.sdk_30_migration_abort_explanation))
               .setPositiveButton(
                     context.getString(R.string.sdk_30_migration_abort_confirm)
               ) { di: DialogInterface?, i: Int ->
                  if (!migrationByHand && sSDK30UriFolder == null) {
                     val activity = context.findActivityOrNull()
                     activity?.finishAffinity()
                     exitProcess(0)
                  }
               }
               .create()
               .show()
      }


      /**
       * Target is the projects folder under getExternalFilesDir(null), the app's own external
       * directory.
       */
      fun getNewProjectDirFile(context: Context): File {
         val folderName = AppLibSpecificsFactory.getAppSpecifics().projectsFolder
         return File(context.getExternalFilesDir(null), folderName)
      }

      fun registerForProgress(progressSubscriber: MigrationProgress.ProgressSubscriber) {
         sSDK30MigrationProgress.register(progressSubscriber)
      }

      fun signalProgress(progress: MigrationProgress.Progress) {
         sSDK30MigrationProgress.signalProgress(progress)
      }

      /**
       * Read once, when the companion is first initialised.
       */
      val projectsFolderName: String = AppLibSpecificsFactory.getAppSpecifics().getProjectsFolder()

      @JvmStatic
      @JvmOverloads
      fun enqueueSelf(
            applicationContext: Context,
            runOnce: Boolean = true,
            existingWorkPolicy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP
      ) {
         // With the default KEEP policy, an already pending or running migration stays and this
         // request is dropped. The trigger is still reset and the flag set below in that case.
         val request = createSDK30MigrationWorkRequest(runOnce)
         WorkManager.getInstance(applicationContext).enqueueUniqueWork(
               MIGRATION_UNIQUE_WORK_NAME,
               existingWorkPolicy,
               request
         )

         synchronized(sLock) {
            sSDK30MigrationTrigger.reset()
            sIsMigrationRunning = true
         }
      }
   }

   private val notificationManager =
      applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
   private var notificationBuilder: NotificationCompat.Builder? = null

   /**
    * The first buildNotification call creates the builder and ignores its progress argument. The
    * same notification id is later used by onProgress and by cancel.
    */
   private fun createForegroundInfo(): ForegroundInfo {
      val notification =
         buildNotification(MigrationProgress.Progress.Preparing) ?: throw RuntimeException("Failed to create notification")
      return ForegroundInfo(R.id.notification_sdk_30_id, notification)
   }

   /**
    * The first call creates the shared builder; later calls update that builder with the given
    * progress and rebuild from it.
    */
   private fun buildNotification(progress: MigrationProgress.Progress): Notification? {
      val curBuilder = notificationBuilder
      return if (curBuilder == null) {
         notificationBuilder = SDK30WorkerUtil.buildNotificationBuilder(applicationContext)
         notificationBuilder?.build()
      } else {
         SDK30WorkerUtil.updateNotification(applicationContext, curBuilder, progress)
         notificationBuilder?.build()
      }
   }

   /**
    * Report an error to the Supportiety
    */
   fun fileTicket(t: Throwable) {
      // Sends the throwable with logcat and build info and logs the category it returns.
      val errorCategory = SupportietySilentLogger.logSilently(
            applicationContext,
            t,
            SupportietySilentLogger.Feature.Logcat,
            SupportietySilentLogger.Feature.BuildInfo
      )
      logger.error("Filed error: $errorCategory")
   }

   @Throws(IOException::class)
   override suspend fun doWork(): Result {
      // No folder URI means static state is missing. It returns success so WorkManager does not
      // run it again, and it signals the import prompt but leaves the trigger and running flag
      // alone.
      if (!migrationByHand) {
         logger.debug("MigrationWorker was not correctly initialized. Most likely the app was killed, exiting")
         ViewProjectImportPrompt.signalMigrationDone()
         return Result.success()
      }
      // Defaults to true if the request carried no such value.
      val shouldRunOnce = inputData.getBoolean(INPUT_DATA_RUN_ONCE, true)

      val dir = getNewProjectDirFile(applicationContext)
      val file = IOFileSystem(dir)

      // if migration was already successful, we do not need to start the Migration
      if (MigrationDoneMarkerFile.exists(applicationContext, file)) {
         // This return also leaves the trigger and running flag unchanged.
         logger.debug("Stopping MigrationWorker because MigrationDoneMarker was found")
                  return Result.success()
                  }

      logger.debug("Migration by hand is {}", migrationByHand)
      // get SAF path
      val uri = DocumentFile.fromTreeUri(applicationContext, sSDK30UriFolder ?: Uri.EMPTY)?.uri ?: Uri.EMPTY
      val `in` = SAFFileSystem(uri)

      // here we give the app directory as a targetfilesystem
      val out = getNewProjectDirFile(applicationContext)
      // Creation fails only if the directory is missing and mkdirs returns false; waiters are
      // released before failing.
      if (!out.exists() && !out.mkdirs()) {
         logger.error("Migration failed to create a directory. Check file system!")
         fileTicket(IOException("Migration failed to create a directory. Check file system!"))
         synchronized(sLock) {
            sSDK30MigrationTrigger.signal()
            ViewProjectImportPrompt.signalMigrationDone()
            sIsMigrationRunning = false
         }
         return Result.failure()
      }

      // Foreground status is requested only after the cheap checks, so the notification appears
      // only when copying will start.
      val info = createForegroundInfo()
      setForeground(info)

      // Registered so onProgress receives events from the shared progress object, which close()
      // ends on both exit paths.
      sSDK30MigrationProgress.register(this)
      try {
         // The target path is saved and committed before copying starts, so the app points at the
         // new directory even if the copy fails.
         SharedPreferencesConfig.getInstance().getEntry("PHOTOWORLD_PROJECT_FOLDER").value = out.absolutePath
         SharedPreferencesConfig.getInstance().commit()
         // A thrown invalid-SAF exception returns success after closing progress, cancelling the
         // notification and signalling the trigger, so waiters on waitForMigration are released and
         // isMigrationRunning becomes false.
         SDK30Migration(applicationContext, `in`, file).runMigration(
               sSDK30MigrationProgress, shouldRunOnce
         )
      } catch (e: Throwable) {
         // Catches every throwable, including coroutine cancellation, and runs the same cleanup as
         // the success path before choosing a result.
         sSDK30MigrationProgress.close()
         notificationManager.cancel(R.id.notification_sdk_30_id)
         synchronized(sLock) {
            sSDK30MigrationTrigger.signal()
            ViewProjectImportPrompt.signalMigrationDone()
            sIsMigrationRunning = false
         }
         if (e is SAFUtil.SAFFileNullException || e is SAFUtil.SAFFileNotValidException) {
            logger.error("Bailing out of migration because of invalid SAF file")
            return Result.success()
         }
         logger.error("failed to run migration", e)

         // All other errors are reported unless the empty-storage escape flag is set, and they end
         // as failure.
         if (!ESCAPE_FROM_MIGRATION_EMPTY_STORAGE) {
            // report every exception to show problems with SAF, File system, ....
            fileTicket(e)
         }

         return Result.failure()
      }

      // Success path: close progress, remove the notification, then release waiters and clear the
      // flag under sLock.
      sSDK30MigrationProgress.close()
      notificationManager.cancel(R.id.notification_sdk_30_id)
      logger.debug("signaling migration done")
      synchronized(sLock) {
         sSDK30MigrationTrigger.signal()
         ViewProjectImportPrompt.signalMigrationDone()
         sIsMigrationRunning = false
      }
      return Result.success()
   }

   /**
    * Called for each progress event; reposting under the same id replaces the shown notification.
    */
   override fun onProgress(progress: MigrationProgress.Progress) {
      val notification = buildNotification(progress)
      logger.debug("will notify")
      notificationManager.notify(
         R.id.notification_sdk_30_id, notification
      )
   }
}
