/*
 * Shows one project from a DTO as a tile: name, product description, last-edited date, on-disk
 * size, preview image, an online-sync indicator and a progress bar for queued jobs. setProject
 * raises a revision counter, resets the tile, subscribes to the project's broadcasting channel and
 * then loads the data on a worker thread, posting results to the main thread. Each post for text,
 * preview and job state compares its captured revision with mRevision, so results for a project
 * the tile no longer shows are dropped. Job status and progress arrive from message-bus callbacks
 * or from updateJobStatus, and both paths go through the Internal methods. Online-state posts are
 * ordered by a separate counter, mRevisionOnlineState.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace.projectview

import android.content.Context
import android.graphics.Bitmap
import android.text.format.Formatter
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.brilaro.wiz.remote.RemoteStatus

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.service.projects.ProjectJob
import de.brilaro.cewe.applib.core.service.projects.QueueJobKind
import de.brilaro.cewe.applib.core.service.projects.QueueJobStatus
import de.brilaro.cewe.applib.core.service.projects.ServiceProjectProgress
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects
import de.brilaro.cewe.applib.core.ui.task.workspace.OnlineState
import de.brilaro.cewe.applib.core.ui.task.workspace.ProjectsDataSet
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProjectDetails
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.project.DTRemoteProjectId
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.core.mbus.BroadcastingMessageBus
import de.brilaro.core.mbus.MessageBusFactory
import de.brilaro.uni_image.UniImage

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.roundToInt

import org.slf4j.LoggerFactory

import std.Optional
import std.Result
import std.concurrent.AsyncErr
import std.datasource.DTO
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTLastMod
import std.datasource.abstractions.dao.DTLocalFile
import std.datasource.abstractions.dao.Id

/**
 * A view which renders a DTO as a project. Can call the ServiceProjects to
 * retrieve additional information.
 */
class ViewProjectLocalOnline @JvmOverloads constructor(
        context: Context,
        val mDataSet: ProjectsDataSet,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ServiceProjectProgress {

    /**
     * Preview sizes in dip and the lower bound of the job progress bar.
     */
    companion object {
        private const val DIP_IMG_PREVIEW_SIZE_TABLET_BIG: Int = 250
        private const val DIP_IMG_PREVIEW_SIZE_TABLET_SMA: Int = 180
        private const val DIP_IMG_PREVIEW_SIZE_SMARTPHONE: Int = 100
        /**
         * A running job maps its 0..1 progress into PROGRESS_STARTING_POINT..100, so a waiting job
         * already shows a small bar; progress 0.25 gives 5 + round(0.25 * 95) = 5 + 24 = 29.
         */
        private const val PROGRESS_STARTING_POINT: Int = 5

        /**
         * Recomputed on every read by passing the three dip constants to UIProperties.dipToPix.
         */
        val previewSize: Int
            get() = UIProperties.dipToPix(DIP_IMG_PREVIEW_SIZE_TABLET_BIG.toFloat(), DIP_IMG_PREVIEW_SIZE_TABLET_SMA.toFloat(), DIP_IMG_PREVIEW_SIZE_SMARTPHONE.toFloat())

        /**
         * Returns a new instance on each call, which matters because SimpleDateFormat is not
         * thread-safe and this runs on worker threads. An invalid pattern in the resource makes
         * the constructor throw IllegalArgumentException; that is logged and the default-pattern
         * formatter is used instead.
         */
        fun getSimpleDateFormat(context: Context): SimpleDateFormat {
            return try {
                SimpleDateFormat(context.getString(R.string.pm_tile_lastsavedat_datepattern))
            } catch (e: IllegalArgumentException) {
                LoggerFactory.getLogger(Companion::class.java).error("the date pattern is wrong: " + context.getString(R.string.pm_tile_lastsavedat_datepattern))
                SimpleDateFormat()
            }
        }
    }

    /**
     * Mirrors whether the progress bar is visible, so show and hide only touch the view when the
     * state actually changes.
     */
    private val mProgressBarVisible: AtomicBoolean = AtomicBoolean(false)
    /**
     * Ordinal of the last QueueJobStatus handled, or -1 for none; used to drop repeated status
     * notifications.
     */
    private val mMostRecentJobStatus: AtomicInteger = AtomicInteger(-1)
    /**
     * Worker threads passed to ThreadUtils.switchThreadIgnoreInterrupt: mThread runs the full load
     * for a new project and is interrupted by reset, while mThread2 only refreshes the online
     * status for an unchanged id.
     */
    private val mThread: Thread = Forked.fork { }
    private val mThread2: Thread = Forked.fork { }
    private val mBus: BroadcastingMessageBus = MessageBusFactory.getStandardBroadcastingBus()
    /**
     * Incremented once per new project in setProject; each main-thread post captures it and
     * compares it again before changing the views.
     */
    private val mRevision: AtomicInteger = AtomicInteger(Integer.MIN_VALUE)
    /**
     * Incremented on every setOnlineState call, so only the most recently requested online state
     * reaches the views.
     */
    private val mRevisionOnlineState: AtomicInteger = AtomicInteger(Integer.MIN_VALUE)

    /**
     * Id of the shown project, null before the first setProject; incoming events are matched
     * against its lastSegment.
     */
    private var mId: Id? = null
    private var mIsLocal: Boolean = true
    /**
     * Handle returned by the most recent subscription; null until subscribeToMessageBus runs.
     */
    private var mMessageBusSubHandle: Long? = null
    /**
     * Kept so that a successful PUSH can restore the date text after progress messages overwrote
     * it.
     */
    private var mLastEditingDateString: String? = null

    private val mLayout: RelativeLayout
    private val mViewProjectName: AppCompatTextView
    private val mViewProjectDateAndTime: AppCompatTextView
    private val mViewProductName: AppCompatTextView
    private val mViewProjectPreview: UniImage
    private val mViewProjectSize: AppCompatTextView
    private val mViewProgressBar: ProgressBar
    private val mOnlineStatusIndicator: ViewProjectOnlineStatusIndicator
    private val mOnlineStatusDescription: ViewProjectOnlineStatusDescription

    /**
     * Inflates the layout into this view and caches the children. The progress bar is made
     * determinate so that the values from setProgress are drawn.
     */
    init {
        setBackgroundResource(R.color.background)
        inflate(context, R.layout.view_project, this)
        mLayout = findViewById(R.id.project_view_layout)
        mViewProjectName = findViewById(R.id.project_name)
        mViewProjectDateAndTime = findViewById(R.id.project_date_and_time)
        mViewProductName = findViewById(R.id.project_product_name)
        mViewProjectPreview = findViewById(R.id.project_preview)
        mViewProjectSize = findViewById(R.id.project_size)
        mViewProgressBar = findViewById(R.id.project_progress)
        mOnlineStatusIndicator = findViewById(R.id.online_status_indicator)
        mOnlineStatusDescription = findViewById(R.id.online_status_description)
        mViewProgressBar.isIndeterminate = false
    }

    /**
     * Returns the tile to an empty state: drops the bus subscription, interrupts the loading
     * thread and clears texts, progress, preview and indicator. It leaves mId and the revision
     * counters alone; setProject sets those itself.
     */
    fun reset() {
        unsubscribeFromMessageBus()
        mThread.interrupt()
        mViewProjectPreview.setLoading()
        mViewProgressBar.progress = 0
        mMostRecentJobStatus.set(-1)
        mViewProductName.text = ""
        mViewProjectName.text = ""
        mViewProjectSize.text = ""
        mViewProjectDateAndTime.text = ""
        mOnlineStatusIndicator.visibility = View.INVISIBLE
        mOnlineStatusDescription.setOnlineState(OnlineState.OS_NONE)
        // getAndSet clears the flag and hides the bar only if it was shown.
        if (mProgressBarVisible.getAndSet(false)) {
            mViewProgressBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Sets a DTO which must have the *DTId* abstraction.
     * <p>
     * The actual render and update is done asynchronously; for the same project id only the
     * online status is refreshed.
     *
     * @param dto      the mandatory project dto
     * @param local    determines how to handle the dto
     * @param selected whether the project is shown as selected
     */
    fun setProject(dto: DTO, local: Boolean, selected: Boolean) {
        // The selection background is applied before the same-id check, so reselecting the same
        // project still updates it.
        mLayout.setBackgroundResource(if (selected) R.color.blue_transparent_light else R.color.background)

        val id: Id = dto.getAbstraction(DTId::class.java).assertOk().get().value

        // Same project again: nothing is reset, only the online state is re-evaluated on mThread2,
        // and texts, preview and progress stay as they are.
        if (id == mId) {
            ThreadUtils.switchThreadIgnoreInterrupt(mThread2, Forked.Job { updateOnlineStatus(dto) })
            return
        }

        // explicitly take revisions before reset!
        val revision = mRevision.incrementAndGet()
        reset()
        // The new subscription is made after reset has dropped the old one, so events for the
        // previous project stop arriving here.
        mId = id
        subscribeToMessageBus(id)
        mIsLocal = local

        // Slow work (reading abstractions, walking the file tree, building descriptions) runs here
        // off the main thread. Only the final view updates are posted to the main thread.
        ThreadUtils.switchThreadIgnoreInterrupt(mThread, Forked.Job {
            val displayNameDTO = dto.getAbstraction(DTDisplayName::class.java)
            // A DTO without a display name is shown as "Error".
            val projectName: String = if (displayNameDTO.isOk()) displayNameDTO.get().value else "Error"

            mLastEditingDateString = getLastEditedText(dto)
            var sizeString = ""
            if (local) {
                // For local projects the DTLocalFile path is walked recursively and its total byte
                // count is formatted for display.
                val file = dto.getAbstraction(DTLocalFile::class.java).get().value
                val size = getSizeOfFile(file)

                sizeString = Formatter.formatShortFileSize(context, size)
            }

            val productName = UtilProject.getProjectDescriptionXTCI(context, dto)

            // Stops the job early if reset interrupted this thread for a newer project.
            Interrupt.check()

            main.runNow {
                // A newer setProject raised mRevision, so these values belong to a project that is
                // no longer shown.
                if (revision != mRevision.get()) {
                    // outdated
                    return@runNow
                }
                mViewProductName.text = productName

                mViewProjectName.text = projectName
                mViewProjectDateAndTime.text = mLastEditingDateString
                mViewProjectSize.text = sizeString

                invalidate()
            }

            // Job status comes first so the date text can be replaced by queue messages. The
            // preview and the online status, which may block on the remote comparison, follow.
            val primaryId: String = UtilProject.getPrimaryProjectIdFromDTO(dto, local)
            updateJobStatus(primaryId, revision)
            refreshPreviewImage(dto, revision)
            Interrupt.check()
            updateOnlineStatus(dto)
        })
    }

    /**
     * Replays the queued job for this project, if any, as if it had arrived from the bus, passing
     * the load's revision so stale posts are dropped. With no job the status is reset to -1, so
     * the next real status from the bus is never taken for a duplicate.
     */
    private fun updateJobStatus(primaryId: String, revision: Int) {
        val queueJob: Optional<ProjectJob> = mDataSet.serviceProjects.getProjectJob(primaryId)

        if (queueJob.isEmpty) {
            mMostRecentJobStatus.set(-1)
        } else {
            val job = queueJob.get()
            Interrupt.check()
            onStatusChangedInternal(primaryId, job.kind, job.status, revision)
            if (job.status == QueueJobStatus.PROCESSING) {
                onProgressInternal(primaryId, job.kind, job.progress, revision)
            }

        }
    }

    /**
     * A DTO without DTLastMod yields 0, so the formatted epoch date is shown.
     */
    private fun getLastEditedText(dto: DTO): String {
        val lastModDTO = dto.getAbstraction(DTLastMod::class.java)
        val lastEdited: Long = if (lastModDTO.isOk()) lastModDTO.get().value else 0L
        val simpleDateFormat = getSimpleDateFormat(context)
        return simpleDateFormat.format(Date(lastEdited))
    }

    /**
     * Blocks on the remote comparison, so it must only run on the worker threads. The early
     * returns leave the indicator untouched. If both ahead and behind are non-empty (for example 2
     * and 1), the state is OS_LOCAL_BRANCH; only ahead gives OS_LOCAL_AHEAD, only behind gives
     * OS_LOCAL_BEHIND, and neither gives OS_UP_TO_DATE.
     */
    private fun updateOnlineStatus(dto: DTO) {
        if (mDataSet.remoteState != ProjectsDataSet.RemoteState.LOGGED_IN) {
            return
        }

        // only projects with a remote id have an online state
        dto.get(DTRemoteProjectId::class.java, null) ?: return

        // Shows the unknown state while the comparison is pending; if the comparison fails, this
        // state stays.
        setOnlineState(OnlineState.OS_UNKNOWN)
        val result: Result<RemoteStatus, AsyncErr> = mDataSet.serviceProjects.compareWithRemote(dto).await()
        if (result.hasErr()) {
            return
        } else {
            val status: RemoteStatus = result.get()
            if (status.remoteCommits.size == 0) {
                Log.e(ViewProjectLocalOnline::class.java.name, "Got a project with RemoteId but no remoteCommits")
                setOnlineState(OnlineState.OS_NONE)
            } else {
                if (status.ahead.size > 0 && status.behind.size > 0) {
                    setOnlineState(OnlineState.OS_LOCAL_BRANCH)
                } else if (status.ahead.size > 0) {
                    setOnlineState(OnlineState.OS_LOCAL_AHEAD)
                } else if (status.behind.size > 0) {
                    setOnlineState(OnlineState.OS_LOCAL_BEHIND)
                } else {
                    setOnlineState(OnlineState.OS_UP_TO_DATE)
                }
            }
        }
    }

    /**
     * Can be called from any thread. It takes a new counter value and posts it, and a post only
     * applies its state if no later call has taken a newer value meanwhile. The indicator becomes
     * visible here; reset hides it again.
     */
    fun setOnlineState(state: OnlineState) {
        val rev = mRevisionOnlineState.incrementAndGet()
        main.runNow {
            if (rev != mRevisionOnlineState.get()) {
                // a newer online state superseded this update
                return@runNow
            }

            mOnlineStatusIndicator.visibility = View.VISIBLE
            mOnlineStatusIndicator.setOnlineState(state)
            mOnlineStatusDescription.setOnlineState(state)
        }
    }

    /**
     * Sums file lengths recursively; a directory holding files of 10 and 20 bytes and a
     * subdirectory with a 5-byte file gives 35. If listFiles returns null, for example for an
     * unreadable directory, that directory counts as 0.
     */
    private fun getSizeOfFile(file: File): Long {
        var size: Long = 0

        if (file.isDirectory) {
            file.listFiles()?.forEach { sub ->
                size += getSizeOfFile(sub)
            }
        } else {
            size = file.length()
        }

        return size
    }

    /**
     * Makes up to three attempts to load a preview at three and two times previewSize. The flag
     * set by the loader decides whether a bitmap is shown; if it stays false after every attempt,
     * the loading placeholder set by reset remains.
     */
    private fun refreshPreviewImage(forDto: DTO, revision: Int) {
        val previewSize = Companion.previewSize
        val atomicBoolean = AtomicBoolean()

        for (i in 0..2) {
            val bmp: Bitmap? = ViewProjectDetails.loadProjectPreviewOrError(context, forDto,
                    mDataSet.serviceProjects, previewSize * 3, previewSize * 2, R.drawable.ic_error_outline_black_48dp,
                    atomicBoolean)
            // instantly react on interrupt
            Interrupt.check()
            // The bitmap is only posted once the loader has set the flag, and the loop ends after
            // that first successful post.
            if (atomicBoolean.get()) {
                main.runNow {
                    if (revision != mRevision.get()) {
                        // outdated
                        return@runNow
                    }
                    mViewProjectPreview.setImageBitmap(bmp)
                }
                return
            }
        }
    }

    /**
     * Subscribes this view as the ServiceProjectProgress receiver on the project's broadcasting
     * channel. The returned handle replaces the previous one.
     */
    fun subscribeToMessageBus(id: Id) {
        mMessageBusSubHandle = mBus.subscribeWeakly<ServiceProjectProgress>(ServiceProjects.getBroadcastingId(id),
                ServiceProjectProgress::class.java, this)
    }

    fun unsubscribeFromMessageBus() {
        val sh = mMessageBusSubHandle
        if (sh != null) {
            mBus.unsubscribe(sh)
        }
    }

    /**
     * Bus callbacks use the current revision, so they only lose out if a new project is set before
     * the post runs.
     */
    override fun onProgress(projectId: String?, kind: QueueJobKind?, progress: Float) {
        onProgressInternal(projectId, kind, progress, mRevision.get())
    }

    /**
     * Ignores events for other projects and events without a kind, and only PULL and PUSH update
     * the view. A rounded percentage of 0 shows the prepare text and 99 or 100 shows the finish
     * text, so 0.994 already reads as finishing. Any other value shows the pull or push text with
     * the percentage.
     */
    fun onProgressInternal(projectId: String?, kind: QueueJobKind?, progress: Float, revision: Int) {
        if (mId?.lastSegment != projectId) {
            // this is not the same project id
            return
        }
        if (kind == null) {
            // no job kind given
            return
        }
        val percentProgress = (100 * progress).roundToInt()
        if (kind == QueueJobKind.PULL || kind == QueueJobKind.PUSH) {
            main.runNow {
                if (revision != mRevision.get()) {
                    // outdated
                    return@runNow
                }
                showProgressBarIfNeeded()

                if (percentProgress == 0) {
                    mViewProjectDateAndTime.setText(R.string.online_projects_queue_job_prepare)
                } else {
                    if (percentProgress == 99 || percentProgress == 100) {
                        mViewProjectDateAndTime.setText(R.string.online_projects_queue_job_finish)
                    } else {
                        if (kind == QueueJobKind.PULL) {
                            mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_job_pull, percentProgress))
                        } else {
                            mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_job_push, percentProgress))
                        }

                    }
                }
                mViewProgressBar.setProgress(PROGRESS_STARTING_POINT + (progress * (100 - PROGRESS_STARTING_POINT)).roundToInt())
            }
        }
    }

    /**
     * Bus entry point; like onProgress it uses the revision that is current when the event
     * arrives.
     */
    override fun onStatusChanged(projectId: String?, kind: QueueJobKind?, status: QueueJobStatus?) {
        onStatusChangedInternal(projectId, kind, status, mRevision.get())
    }

    /**
     * Repeats are detected by comparing ordinals alone, before the revision check, so the same
     * status for a different job kind is also dropped. FAILED, SUCCESS, UNKOWN and CANCELLED hide
     * the bar, WAIT shows it at the starting point, and SUCCESS sets a kind-specific text.
     */
    private fun onStatusChangedInternal(projectId: String?, kind: QueueJobKind?, status: QueueJobStatus?, revision: Int) {
        if (status == null) {
            return
        }
        if (mId?.lastSegment != projectId) {
            // this is not the same project id
            return
        }
        // The new ordinal is stored even if the post that follows turns out to be outdated.
        val oldStatus = mMostRecentJobStatus.getAndSet(status.ordinal)
        if (oldStatus == status.ordinal) {
            // suppress redundant calls
            return
        }
        main.runNow {
            if (revision != mRevision.get()) {
                // outdated
                return@runNow
            }
            when (status) {
                QueueJobStatus.FAILED -> {
                    mViewProjectDateAndTime.text = context.getText(R.string.online_projects_queue_status_error_retry)
                    hideProgressBarIfNeeded()
                }
                // Text and bar for a running job come from onProgressInternal.
                QueueJobStatus.PROCESSING -> {
                    // on progress is already called
                }
                QueueJobStatus.WAIT -> {
                    mViewProgressBar.progress = PROGRESS_STARTING_POINT
                    mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_status_wait))
                    showProgressBarIfNeeded()
                }
                QueueJobStatus.SUCCESS -> {
                    when (kind) {
                        QueueJobKind.CLONE -> mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_job_clone_success))
                        QueueJobKind.EXPORT -> mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_job_export_success))
                        // After a successful push the date text set during loading comes back in
                        // place of the progress messages.
                        QueueJobKind.PUSH -> mViewProjectDateAndTime.text = mLastEditingDateString
                        QueueJobKind.RENAME -> mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_job_rename_success))
                        QueueJobKind.PULL -> mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_job_pull_success))
                        QueueJobKind.RESTORE -> mViewProjectDateAndTime.setText(context.getString(R.string.online_projects_queue_job_restore_success))
                        else -> {
                        }
                    }
                    hideProgressBarIfNeeded()
                }
                QueueJobStatus.UNKOWN -> {
                    hideProgressBarIfNeeded()
                }
                QueueJobStatus.CANCELLED -> {
                    hideProgressBarIfNeeded()
                }
            }
        }
    }

    /**
     * Together with hideProgressBarIfNeeded, this is only called from main-thread posts; the
     * atomic flag keeps the stored state and the view's visibility in step.
     */
    private fun showProgressBarIfNeeded() {
        if (!mProgressBarVisible.getAndSet(true)) {
            mViewProgressBar.visibility = View.VISIBLE
        }
    }

    private fun hideProgressBarIfNeeded() {
        if (mProgressBarVisible.getAndSet(false)) {
            mViewProgressBar.visibility = View.INVISIBLE
        }
    }
}
