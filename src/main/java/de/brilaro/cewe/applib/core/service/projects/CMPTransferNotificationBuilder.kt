/*
 * Builds the Android notifications for a batch of CMP transfer jobs, both while it runs and when
 * it ends, on the "project_status" channel. Tapping either notification opens BumpingActivity
 * aimed at tab 1. update turns a CMPTransferJobsData snapshot into a percent and rewrites one
 * shared, ongoing builder, but returns null when progress has not grown and the caller does not
 * force it. getServiceText picks the title from the snapshot's phase and its mix of upload and
 * download jobs. getConclusionNotification builds a fresh, dismissable summary of done, failed and
 * canceled jobs.
 */
package de.brilaro.cewe.applib.core.service.projects

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.intents.IntentAction
import de.brilaro.cewe.applib.core.intents.UtilIntent
import de.brilaro.cewe.applib.core.intents.procedures.ProcedureJumpTab
import de.brilaro.cewe.applib.core.utils.BumpingActivity

class CMPTransferNotificationBuilder(context: Context) {

    private val smallIcon = R.drawable.ic_notification_icon_default
    private val iconColor = ContextCompat.getColor(context, R.color.cd_main)
    /**
     * Declared before projectsIntent and notifBuilder, which read it while the constructor runs;
     * Kotlin initialises properties in declaration order.
     */
    private val bumpingActivityIntent = BumpingActivity.startIntent(context)

    /**
     * If the notification is opened, our transfer-service-notification,
     * it will open the upload-management-dialog (Mein-Projekte-Tab)
     */
    private val projectsIntent: Intent by lazy {
        // The lazy value is bumpingActivityIntent itself, the object passed to
        // enrichIntentWithAction, not that call's return value.
        UtilIntent.enrichIntentWithAction(
            bumpingActivityIntent,
            listOf(IntentAction.JUMP_TO_TAB),
            mapOf(ProcedureJumpTab.TARGET_TAB_KEY to 1)
        ) // index of MeineProjekte tab is 1
        bumpingActivityIntent
    }

    /**
     * Shared by every update call and ongoing, so the user cannot swipe it away; building it reads
     * projectsIntent, so the lazy intent is created during construction.
     */
    private val notifBuilder = NotificationCompat.Builder(
        context,
        "project_status"
    )
        .setSmallIcon(smallIcon)
        .setColor(iconColor)
        .setOngoing(true)
        .setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                projectsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )

    /**
     * -1 means nothing has been shown yet; afterwards it holds the last overall progress that
     * passed the check below.
     */
    private var lastProgress = -1

    fun update(context: Context, dataSnapshot: CMPTransferJobsData, force: Boolean): Notification? {
        val overallProgress = dataSnapshot.overallProgress()

        // Every call after the first accepted one turns on silence, so only the first posting can
        // alert, and the builder stays silent from then on.
        if (lastProgress != -1) {
            notifBuilder.setNotificationSilent()
        }
        // The check and the update of lastProgress happen under this builder's lock.
        synchronized(this) {
            // Example: lastProgress 40 and overallProgress 40 without force returns null; with
            // force the notification is rebuilt, and a lower forced value lowers lastProgress.
            if (lastProgress >= overallProgress && !force) {
                return null
            } else {
                lastProgress = overallProgress
            }
        }


        val snapshotProgressInPercent: Int
        var progress = dataSnapshot.overallProgress()
        // Scales against maxProgress and truncates, so 37 of 120 gives 30.83, shown as 30; a
        // maxProgress of 0 gives Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
        progress =
            (progress.toFloat() / dataSnapshot.maxProgress().toFloat() * 100f).toInt()
        snapshotProgressInPercent = progress
        // The bar max is fixed at 100 and the same percent is repeated as sub text; when
        // isIndeterminate is true the bar ignores the value.
        notifBuilder
            .setProgress(100, snapshotProgressInPercent, dataSnapshot.isIndeterminate)
            .setContentTitle(getServiceText(context, dataSnapshot))
            .setSubText("$snapshotProgressInPercent%")

        return notifBuilder.build()
    }

    /**
     * The plural branches choose their quantity form by startedJobs(), not by the current job
     * number, and every "x of y" text passes currentJob() then startedJobs().
     */
    private fun getServiceText(context: Context, dataSnapshot: CMPTransferJobsData): String {
        val resources = context.resources

        if (dataSnapshot.isPreparing()) {
            // Counts started jobs only: a single upload gets the upload text, while two jobs of
            // any mix fall through to the "x of y" text.
            if (dataSnapshot.jobsStartedUp + dataSnapshot.jobsStartedDown == 1) {
                // Exactly one job started, so its direction decides the text
                return if (dataSnapshot.jobsStartedUp == 1) {
                    context.getString(R.string.cmp_transfer_notif_prep_upload)
                } else {
                    context.getString(R.string.cmp_transfer_notif_prep_download)
                }
            } else {
                return context.getString(
                    R.string.cmp_transfer_notif_prep_x_of_y,
                    dataSnapshot.currentJob(),
                    dataSnapshot.startedJobs()
                )
            }

        } else {
            // We are in state uploading or downloading

            if (dataSnapshot.jobsStartedDown == 0) {
                // We only up load
                return resources.getQuantityString(
                    R.plurals.cmp_transfer_notif_uploading_x_of_y,
                    dataSnapshot.startedJobs(),
                    dataSnapshot.currentJob(),
                    dataSnapshot.startedJobs()
                )

            } else if (dataSnapshot.jobsStartedUp == 0) {
                // We only download
                return resources.getQuantityString(
                    R.plurals.cmp_transfer_notif_downloading_x_of_y,
                    dataSnapshot.startedJobs(),
                    dataSnapshot.currentJob(),
                    dataSnapshot.startedJobs()
                )


            } else {
                // We up and down
                return resources.getString(
                    R.string.cmp_transfer_notif_transfer_x_of_y,
                    dataSnapshot.currentJob(),
                    dataSnapshot.startedJobs()
                )
            }

        }

    }

    /**
     * Uses its own builder instead of notifBuilder, so the result is not ongoing and cancels
     * itself when tapped.
     */
    fun getConclusionNotification(context: Context, dataSnapshot: CMPTransferJobsData): Notification {
        // The request code is the current time truncated to Int, which usually differs between
        // calls, so this PendingIntent does not replace the progress notification's code-0 one;
        // FLAG_ONE_SHOT lets it fire once.
        val builder = NotificationCompat.Builder(
            context,
            "project_status"
        )
            .setSmallIcon(smallIcon)
            .setColor(iconColor)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    System.currentTimeMillis().toInt(),
                    projectsIntent,
                    PendingIntent.FLAG_ONE_SHOT)
            )
            .setAutoCancel(true)

        // Collects failure and cancellation lines, joined by a newline; each plural form is chosen
        // by startedJobs() while the number shown is the failed or canceled count.
        val bottom = StringBuilder()
        if (dataSnapshot.jobsFailed > 0) {
            bottom.append(
                context.resources.getQuantityString(
                    R.plurals.cmp_transfer_notif_error_x,
                    dataSnapshot.startedJobs(),
                    dataSnapshot.jobsFailed
                )
            )
        }

        if (dataSnapshot.jobsCanceled > 0) {
            if (!bottom.isBlank()) bottom.append("\n")
            bottom.append(
                context.resources.getQuantityString(
                    R.plurals.cmp_transfer_notif_canceled_x,
                    dataSnapshot.startedJobs(),
                    dataSnapshot.jobsCanceled
                )
            )
        }

        if (dataSnapshot.jobsDone > 0) {
            // All started jobs done puts the finished text into the content text; a partial count
            // goes into the title instead, e.g. 2 uploads done with 1 failed shows the count as
            // title and the failure line as text.
            if (dataSnapshot.jobsDone == dataSnapshot.startedJobs()) {
                val sb = StringBuilder()
                if (dataSnapshot.jobsStartedDown == 0) {
                    // We only up load
                    sb.append(
                        context.resources.getString(R.string.cmp_transfer_notif_upload_done)
                    )

                } else if (dataSnapshot.jobsStartedUp == 0) {
                    // We only download
                    sb.append(
                        context.resources.getString(R.string.cmp_transfer_notif_download_done)
                    )
                } else {
                    // We up and down
                    sb.append(
                        context.resources.getString(
                            R.string.cmp_transfer_notif_transfer_done,
                        )
                    )
                }
                builder.setContentText(sb.toString())
            } else {
                val sb = StringBuilder()
                if (dataSnapshot.jobsStartedDown == 0) {
                    // We only up load
                    sb.append(
                        context.resources.getQuantityString(
                            R.plurals.cmp_transfer_notif_uploads_done,
                            dataSnapshot.jobsDone,
                            dataSnapshot.jobsDone
                        )
                    )

                } else if (dataSnapshot.jobsStartedUp == 0) {
                    // We only download
                    sb.append(
                        context.resources.getQuantityString(
                            R.plurals.cmp_transfer_notif_downloads_done,
                            dataSnapshot.jobsDone,
                            dataSnapshot.jobsDone
                        )
                    )


                } else {
                    // We up and down
                    sb.append(
                        context.resources.getString(
                            R.string.cmp_transfer_notif_transfer_x_done,
                            dataSnapshot.jobsDone
                        )
                    )
                }
                builder.setContentTitle(sb.toString())

            }
        }

        // Runs last, so any failure or cancellation lines replace the finished text set as content
        // text above.
        if (!bottom.isBlank()) {
            builder.setContentText(bottom.toString())
        }

        return builder.build()
    }

}
