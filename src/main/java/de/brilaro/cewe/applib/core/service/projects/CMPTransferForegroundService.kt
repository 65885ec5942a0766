/*
 * Runs a foreground service that tracks project transfer jobs and shows their combined progress in
 * a notification. Each start intent counts one started push or pull job in a shared
 * CMPTransferJobsData and subscribes this service on the message bus under the job id. Progress
 * and status callbacks then adjust those counters, mostly on forked threads. Every counter change
 * returns a revision number, and updateStatus ignores calls whose revision is older than the
 * latest one. Once done, failed and cancelled jobs together reach the started count, a conclusion
 * notification is posted and the service stops itself.
 */
package de.brilaro.cewe.applib.core.service.projects

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.mbus.MessageBusFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CMPTransferForegroundService : Service(), ServiceProjectProgress {

    // from this service progress information is sent to the notifcationBuilder

    private val notifCMPBuilder: CMPTransferNotificationBuilder by lazy {
        CMPTransferNotificationBuilder(baseContext)
    }

    private var serviceProjects: ServiceProjects? = null

    /**
     * Holds each running job id with its last seen progress in percent. It is guarded by
     * jobListLock. PROCESSING adds an entry without checking, so the same id can appear more than
     * once.
     */
    private val activeJobList = ArrayList<Pair<String, AtomicInteger>>()
    private val jobListLock = Object()
    /**
     * Allows only one background lookup of serviceProjects at a time. It is reset in finally, so a
     * failed lookup can be retried on a later start.
     */
    private val settingServiceProjects = AtomicBoolean(false)
    private val transferJobData = CMPTransferJobsData()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun updateNotification(
        context: Context,
        dataSnapshot: CMPTransferJobsData,
        force: Boolean,
    ) {
        // When update returns a notification, it is posted through startForeground. A null result
        // leaves the current notification unchanged.
        notifCMPBuilder.update(
            context = context,
            dataSnapshot = dataSnapshot,
            force = force,
        )?.let {
            startForeground(R.id.notification_cmp_upload_progress, it)
        }
    }

    /**
     * Uses its own notification id, separate from the progress notification's id.
     */
    private fun showConclusion(dataSnapshot: CMPTransferJobsData) {
        NotificationManagerCompat
            .from(applicationContext)
            .notify(
                R.id.notification_cmp_upload_conclusion,
                notifCMPBuilder.getConclusionNotification(applicationContext, dataSnapshot)
            )
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A cancel intent from getCancelIntent stops the service before any job extras are read or
        // counters are touched.
        if (intent.getBooleanExtra("cancel", false)) {
            stopSelf()
            return START_NOT_STICKY
        }

        if (serviceProjects == null) {
            if (!settingServiceProjects.getAndSet(true)) {
                Forked.forkRun {
                    try {
                        serviceProjects = AbsApplicationCewe.getInstance(baseContext).serviceProjects
                    } catch (e: InterruptedException) {
                        // can be ignored
                    } finally {
                        settingServiceProjects.set(false)
                    }
                }
            }
        }

        // Both extras are required. A missing one throws on !!, and an unknown kind name makes
        // valueOf throw.
        val jobId = intent.getStringExtra("projectid")!!
        val jobKind = QueueJobKind.valueOf(
            intent.getStringExtra("jobkind")!!
        )

        // The returned revision serves as this update's queue position in updateStatus.
        val startJobQueueNumber = transferJobData.updateData(
            modifierStartedUp = if (jobKind == QueueJobKind.PUSH) 1 else 0,
            modifierStartedDown = if (jobKind == QueueJobKind.PULL) 1 else 0,
        )

        MessageBusFactory.getStandardBroadcastingBus()
            .subscribeWeakly(
                jobId, ServiceProjectProgress::class.java, this
            )

        // force is true so the notification is refreshed for every newly started job.
        updateStatus(startJobQueueNumber, true)
        return START_NOT_STICKY
    }


    override fun onProgress(projectId: String?, kind: QueueJobKind?, progress: Float) {
        if (projectId == null) {
            return
        }

        // The list scan and counter update run off the calling thread.
        Forked.forkRunIgnoreInterrupt {
            val accProgress = synchronized(jobListLock) {
                var delta = 0
                activeJobList.forEach {
                    if (projectId == it.first) {
                        // For example, progress 0.42 becomes 42. If 30 was stored, the delta is
                        // 12, which is added to jobProgress, and 42 is stored. If an id appears
                        // several times, only the last match's delta counts.
                        val newProgress = (progress * 100).toInt()
                        // only the change since the last seen value is passed on
                        delta = newProgress - it.second.getAndSet(newProgress)
                    }
                }
                delta
            }

            // A zero delta means the whole percentage did not change, so no update is made.
            if (accProgress != 0) {
                updateStatus(transferJobData.updateData(modifierProgress = accProgress), false)
            }
        }
    }

    override fun onStatusChanged(projectId: String?, kind: QueueJobKind?, status: QueueJobStatus?) {
        when(status) {
            QueueJobStatus.PROCESSING -> {
                if (projectId == null) {
                    return
                }

                // Project has been started. Track this
                synchronized(jobListLock) {
                    // Starts at 0 so the first onProgress passes the job's full percentage as its
                    // delta.
                    activeJobList.add(Pair(projectId, AtomicInteger(0)))
                }
            }
            QueueJobStatus.SUCCESS -> {
                Forked.forkRunIgnoreInterrupt {
                    val job = getAndRemoveJobFromActives(projectId)
                    // The job's last percentage is taken back out of jobProgress because the job
                    // now counts through jobsDone, which adds 100 per job in overallProgress. An
                    // unknown id subtracts 0.
                    val progress: Int = job?.second?.get() ?: 0

                    updateStatus(
                        transferJobData.updateData(
                            modifierDone = 1,
                            modifierProgress = -progress
                        ),
                        true
                    )
                }
            }
            QueueJobStatus.FAILED -> {
                Forked.forkRunIgnoreInterrupt {
                    val job = getAndRemoveJobFromActives(projectId)
                    // The same subtraction applies here, with the job counted as failed instead.
                    val progress: Int = job?.second?.get() ?: 0

                    updateStatus(
                        transferJobData.updateData(
                            modifierFailed = 1,
                            modifierProgress = -progress
                        ),
                        true
                    )
                }
            }
            QueueJobStatus.CANCELLED -> {
                Forked.forkRunIgnoreInterrupt {
                    val job = getAndRemoveJobFromActives(projectId)
                    // The cancelled job's partial progress is removed. Cancelled jobs do not count
                    // in overallProgress.
                    val progress: Int = job?.second?.get() ?: 0

                    updateStatus(
                        transferJobData.updateData(
                            modifierCanceled = 1,
                            modifierProgress = -progress
                        ),
                        true
                    )
                }
            }
            else -> {
                // ignore other statuses
            }
        }
    }

    private fun updateStatus(queuePosition: Int, force: Boolean) {
        // For example, if one thread's update returned revision 5 but another has already moved
        // the revision to 6, then 6 > 5 and the older call returns without touching the
        // notification.
        if (transferJobData.currentQueueNumber > queuePosition) {
            return
        }

        val snapshot = transferJobData.getData()

        // For example, with 3 started, 2 done and 1 failed, 3 > 3 is false, so the conclusion is
        // shown and the service stops.
        if (snapshot.startedJobs() > snapshot.jobsDone + snapshot.jobsFailed + snapshot.jobsCanceled) {
            updateNotification(baseContext, snapshot, force)
        } else {
            showConclusion(snapshot)
            stopSelf()
        }
    }

    private fun getAndRemoveJobFromActives(jobId: String?): Pair<String, AtomicInteger>? {
        val job = synchronized(jobListLock) {
            // Removes the most recently added entry for the id. Earlier duplicates stay in the
            // list.
            activeJobList.lastOrNull {
                jobId == it.first
            }?.also {
                activeJobList.remove(it)
            }
        }

        return job;
    }

    companion object {
        @JvmStatic
        fun startForegroundService(context: Context, projectSubscriptionId: String, kind: QueueJobKind) {
            val intent = Intent(context, CMPTransferForegroundService::class.java)
            intent.putExtra("projectid", projectSubscriptionId)
            intent.putExtra("jobkind", kind.name)
            // Puts the cancel flag explicitly so onStartCommand treats this intent as a job start.
            intent.putExtra("cancel", false)

            ContextCompat.startForegroundService(context, intent)
        }

        @JvmStatic
        fun stopForegroundService(context: Context) {
            val intent = Intent(context, CMPTransferForegroundService::class.java)
            // Stops the service directly, so no conclusion notification is shown.
            context.stopService(intent)
        }

        @JvmStatic
        fun getCancelIntent(context: Context): Intent {
            // onStartCommand checks this flag first and stops the service.
            return Intent(context, CMPTransferForegroundService::class.java).apply {
                putExtra("cancel", true)
            }
        }
    }
}
