/*
 * Shows a popup for one project with a preview image, a type description, a title and a column of
 * option entries. The options are built once at construction by addOptionView, which stores a
 * VisibilityCheck per generated view id. openWithProject runs those checks on a background view
 * thread, posts the show or hide result for each entry to the main thread, loads the preview and
 * texts, and then swaps the LoadingFrame from its loading view to the inflated layout. A click on
 * an entry is debounced, fetches ServiceProjects off the main thread, and then runs the
 * OptionAction on the main thread with the current mProjectDTO and its ids. mProjectDTO is the
 * shared state that every later step reads.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.util.Pair

import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.core.ui.lifecycle.UIStates
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ProductData
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.analytics.logging.actions.IssueAction
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.developercfg.ManagementTools
import de.brilaro.cewe.applib.core.ui.task.workspace.projectview.ViewProjectLocalOnline
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.UtilGlossMat
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.project.DTPhotoPaperType
import de.brilaro.cewe.project.DTPhotoPaperType.PhotoPaperType
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.log.Log
import de.brilaro.projectmanager.meta.DTProjectHealthStatus
import de.brilaro.projectmanager.meta.DTProjectHealthStatus.ProjectHealthStatus
import de.brilaro.projectmanager.meta.DTProjectType
import de.brilaro.uni_image.UniImage

import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.LoggerFactory

import std.Result
import std.concurrent.AsyncErr
import std.concurrent.Exec
import std.concurrent.Task
import std.datasource.DTO
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

/**
 * The content view is a LoadingFrame, and both it and the dialog use wrap_content (-2) layout
 * params.
 */
class ProjectOverlayDialog(context: Context) :
    OverlayDialog(LoadingFrame(context), ViewGroup.LayoutParams(-2, -2)) {

    /**
     * Holds the option that was last found visible while the checks ran, so that it can get a
     * doubled bottom padding; it is cleared for each new project.
     */
    private var lastVisibleOptionTextView: AppCompatTextView? = null

    /**
     * Null until the first openWithProject call; option clicks do nothing while it is null.
     */
    private var mProjectDTO: DTO? = null
    val mIsLocal = AtomicBoolean(false)
    /**
     * Maps each generated option view id to its check; only addOptionView fills it.
     */
    private val mVisibilityChecks = HashMap<Int, VisibilityCheck>()
    private val mViewThreads = contentView.getViewThreads()
    private val mLinearLayout = ViewGroup.inflate(context, R.layout.project_details_layout, null) as LinearLayoutCompat
    private val projectImg = mLinearLayout.findViewById<UniImage>(R.id.options_preview_image)
    private val projectDescription = mLinearLayout.findViewById<TextView>(R.id.options_projectType)
    private val projectDate = mLinearLayout.findViewById<TextView>(R.id.options_projectDate)
    /**
     * Starts as an unset settable task, so the first loadTeaserImage call can interrupt it like
     * any earlier load.
     */
    private var mLoadTeaserImage: Task<Bitmap> = Task.SettableTask.create()
    private val paddingLeft = context.resources.getDimension(R.dimen.marginLargerAsLarge).toInt()
    private val paddingBottomTop = context.resources.getDimension(R.dimen.marginLarge).toInt()
    /**
     * One lock is shared by every option listener.
     */
    private val mDebounceLock = DebounceLock()

    init {
        setCanceledOnTouchOutside(true)
        addProjectOptions()
    }

    /**
     * Opening the same DTO again (by equals) only re-shows the dialog and keeps the visibilities
     * and preview computed before. A different DTO resets the state and recomputes everything off
     * the main thread.
     */
    fun openWithProject(projectDTO: DTO, local: Boolean) {
        if (mProjectDTO != null && projectDTO == mProjectDTO) {
            show()
            return
        }
        mProjectDTO = projectDTO
        // Without this reset, the last option of the previous project could keep the doubled
        // padding.
        lastVisibleOptionTextView = null
        (contentView as LoadingFrame).switchToLoadingView()
        show()
        mViewThreads.switchThreadIgnoreInterrupt {
            mVisibilityChecks.keys.forEach {
                val check = mVisibilityChecks.get(it)!!
                val visibility = if (check.isVisible(context, local, projectDTO)) View.VISIBLE else View.GONE
                if (visibility == View.VISIBLE) {
                    // This is written on the background thread and read later in the final
                    // main-thread block below.
                    lastVisibleOptionTextView = mLinearLayout.findViewById(it)
                }
                mViewThreads.main {
                    val option = mLinearLayout.findViewById<AppCompatTextView>(it)
                    option.visibility = visibility
                    // Resets the bottom padding to the normal value, which undoes a doubled
                    // padding left from an earlier open; the existing left padding is kept.
                    option.setPadding(option.paddingLeft, paddingBottomTop, 0, paddingBottomTop)
                }
            }
            addPreviewPictureAndInformation()
            // This is queued after all per-option posts, so it sees the final
            // lastVisibleOptionTextView.
            mViewThreads.main {
                // the last visible option gets a doubled bottom padding
                if (lastVisibleOptionTextView != null) {
                    // For example, with paddingBottomTop at 16 px, this entry gets 16 px on top
                    // and 32 px at the bottom.
                    lastVisibleOptionTextView!!.setPadding(paddingLeft, paddingBottomTop, 0, paddingBottomTop * 2)
                }
                (contentView as LoadingFrame).switchToView(mLinearLayout, FrameLayout.LayoutParams(-2, -2))
            }
        }
    }

    /**
     * Both texts are computed on the calling background thread, and only the assignment to the
     * views is posted to the main thread.
     */
    private fun addPreviewPictureAndInformation() {
        if (mProjectDTO == null) {
            Log.d(ProjectOverlayDialog::class.java, "no projectDTO in " + ::addPreviewPictureAndInformation)
        } else {
            val type = UtilProject.getProjectDescriptionXTCI(context, mProjectDTO)
            // Despite the variable name, this is the project title shown in the date text view.
            val date = projectTitle
            loadTeaserImage()
            mViewThreads.main {
                projectDescription.text = type
                projectDate.text = date
            }
        }
    }

    /**
     * A DTO without a health status is treated as OK. Only DAMAGED selects the error icon; every
     * other case uses the plain image placeholder.
     */
    private val imageMissingRes: Int
        get() {
            val uiState = mProjectDTO?.get(DTProjectHealthStatus::class.java)?.get(ProjectHealthStatus.OK)
            return if (uiState === ProjectHealthStatus.DAMAGED) R.drawable.ic_error_outline_black_48dp else R.drawable.ic_crop_original_black_48dp
        }

    /**
     * The synchronized block makes interrupting the previous load and installing the new task one
     * step against other callers. The requested size is square: for example, a previewSize of 100
     * gives 160 by 160 pixels.
     */
    private fun loadTeaserImage() {
        val measuredHeight = ViewProjectLocalOnline.previewSize
        synchronized(this) {
            mLoadTeaserImage.interrupt()
            val missingRes = imageMissingRes
            // The loader sets this flag to tell whether a real preview was produced or only the
            // missing-image drawable.
            val hasPreview = AtomicBoolean()
            val task = Task.create(Exec.inLimitedBackground()) {
                try {
                    Result.ok<Bitmap, AsyncErr?>(
                        ViewProjectDetails.loadProjectPreviewOrError(
                            context,
                            mProjectDTO,
                            AbsApplicationCewe.getServiceProjects(context),
                            (measuredHeight * PREVIEW_IMAGE_SCALE_FACTOR).toInt(),
                            (measuredHeight * PREVIEW_IMAGE_SCALE_FACTOR).toInt(),
                            missingRes,
                            hasPreview
                        )
                    )
                } catch (e: InterruptedException) {
                    // An interruption becomes an error result, and the main-thread handler then
                    // clears the image.
                    Result.err<Bitmap, AsyncErr>(AsyncErr(AsyncErr.AsyncErrType.Interrupted, e))
                }
            }
            mLoadTeaserImage = task
            // On success, a real preview is fitted into the view, while the fallback icon is
            // centered without scaling. Any error clears the bitmap.
            task.whenDone(Exec.inMain()) { rb: Result<Bitmap?, AsyncErr?>? ->
                if (rb!!.isOk) {
                    if (hasPreview.get()) {
                        this.projectImg.scaleType = ImageView.ScaleType.FIT_CENTER
                    } else {
                        this.projectImg.scaleType = ImageView.ScaleType.CENTER
                    }
                    this.projectImg.setImageBitmap(rb.get())
                } else {
                    this.projectImg.setImageBitmap(null)
                }
                rb
            }
        }
    }

    /**
     * A missing or empty display name falls back to the localized unnamed-project string.
     */
    private val projectTitle: String
        get() {
            val projectDisplayName: String? = mProjectDTO?.get(DTDisplayName::class.java, "")
            return if (projectDisplayName.isNullOrEmpty()) {
                context.getString(R.string.as_title_project_unnamed)
            } else {
                projectDisplayName
            }
        }

    /**
     * The call order here is the order of the entries in the layout. Each call pairs a label with
     * an action and a visibility check.
     */
    private fun addProjectOptions() {
        // Dismisses first, then runs the opening work inside a waiting dialog and dispatches on
        // the project type. Photobooks load the working project by the first id, photodesk
        // projects go through the gloss checks, and all other types open the editor.
        addOptionView(R.string.open, OptionAction { context, projectDTO, parts, serviceProjects ->
            dismiss()
            WaitingDialog.forRunnable(getContext(), false, null) {
                when (PhotoworldProjectType.fromId(projectDTO.get(DTProjectType::class.java, ""))) {
                    PhotoworldProjectType.PHOTOBOOK -> {
                        try {
                            val b: CWProject<*> = AbsApplicationCewe.getOrLoadWorkingProject(getContext(), parts.first)
                            ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, UIController.getInstance(context), "open project", b, false)
                        } catch (e: InterruptedException) {
                            Log.e(ViewProjectDetails::class.java, e)
                        }
                    }
                    PhotoworldProjectType.PHOTODESK_XTCI -> {
                        editIfCartAndTradingPartnerSupportGlossSettings(context, projectDTO)
                    }
                    else -> {
                        openEditor(context, projectDTO)
                    }
                }
            }
        }) { context, isLocal, projectDTO -> isLocal }
        addOptionView(R.string.duplicate_project, OptionAction { context, projectDTO, parts, serviceProjects ->
            UtilProjectLocal.duplicateProject(context, serviceProjects, projectDTO, parts.first)
            dismiss()
        }) { context, isLocal, de -> isLocal }
        addOptionView(R.string.editor_contextmenu_delete, OptionAction { context, projectDTO, parts, serviceProjects ->
            val pathValue =  parts.first
            val pathIDP =
                ((projectDTO[DTId::class.java].get()) as Id).dataSourceId
            val cmpOnly_project = pathIDP.startsWith("cmp-only-project")
            UtilProjectLocal.deleteProject(context, projectDTO, pathValue, serviceProjects, cmpOnly_project)
            dismiss()
        }) { context, isLocal, de -> true }
        addOptionView(
            R.string.pm_action_restore,
            OptionAction { context, projectDTO, parts, serviceProjects ->
                val pathValue = parts.first
                // The snapshot list is loaded again at click time, so it reflects the state at
                // that moment rather than at open time.
                val snapshotPaths = ViewProjectLocal.getSnapshots(getContext(), serviceProjects, parts.first)
                val simpleDateFormat = ViewProjectLocalOnline.getSimpleDateFormat(context)
                UtilProjectLocal.restoreProject(context, serviceProjects, projectDTO, pathValue, snapshotPaths, simpleDateFormat) {
                    dismiss()
                }
            }) { context, isLocal, projectDTO ->
                when {
                    isLocal -> {
                        ViewProjectLocal.getSnapshots(
                            context,
                            AbsApplicationCewe.getServiceProjects(context),
                            UtilProject.getPrimaryProjectIdFromDTO(projectDTO, isLocal)
                        ).size >= 2
                    }
                    else -> {
                        false
                    }
                }
            }
        // This action passes mProjectDTO; at click time that is the same object the listener hands
        // in as projectDTO.
        addOptionView(R.string.pm_action_export, OptionAction { context, projectDTO, projectId, serviceProjects ->
            ViewProjectLocal.onExport(context, mProjectDTO, projectId.first, serviceProjects) {
                dismiss()
            }
        }, VisibilityCheck { context, isLocal, de -> isLocal })

        addOptionView(R.string.online_projects_upload, OptionAction { context, projectDTO, projectId, serviceProjects ->
                UtilProjectLocal.uploadProjectToCMP(context, projectId.first) {
                    dismiss()
                }
        }, VisibilityCheck { context, isLocal, de -> isLocal && SM.get().getSourceBySourceId("SourceCWCloud").isPresent })

        // Rename receives the last path segment of the project's id value.
        addOptionView(R.string.pm_action_rename, OptionAction { context, projectDTO, parts, serviceProjects ->
            UtilProjectLocal.renameProject(
                context,
                projectDTO,
                ((projectDTO.getAbstraction(DTId::class.java).get())).value.lastSegment,
                serviceProjects
            ) { dismiss() }
        }, VisibilityCheck { context, isLocal, de -> isLocal })
        // The pull is wrapped in the mobile-data check, and the dialog is dismissed right away
        // without waiting for it.
        addOptionView(R.string.online_projects_download, OptionAction { context, projectDTO, parts, serviceProjects ->
            UtilServiceProjects.runWithMobileDataCheck(context) { serviceProjects.pull(parts.first) }
            dismiss()
        }, VisibilityCheck { context, isLocal, de -> !isLocal })

        // Zips the project directories for a crash report; this action does not dismiss the
        // dialog.
        addOptionView(R.string.pm_damaged_upload, OptionAction { context, projectDTO, parts, serviceProjects ->
            LoggerFactory.getLogger(ProjectOverlayDialog::class.java)
                .warn("customer has a broken project and wants to submit it to the service:")
            ManagementTools(UIController.getInstance(context)).prepareProjectDirsZipForCrashReport(parts.first)
        }, DamagedProjectVisibility())
        addOptionView(
            R.string.pm_damaged_repair,
            OptionAction { context, projectDTO, parts, serviceProjects ->
                UtilProject.repairProject(
                    context,
                    projectDTO,
                    serviceProjects
                ) { dismiss() }
            },
            DamagedProjectVisibility()
        )
    }

    /**
     * Loads the project from the workspace by its primary id and switches to the editor state. A
     * failed load returns silently, with no feedback.
     */
    fun openEditor(context: Context, projectDTO: DTO) {
        val pid =UtilProject.getPrimaryProjectIdFromDTO(projectDTO, true)
        val byPID =
            AbsApplicationCewe.getWorkspace(context).load<CWProject<*>>(pid)
        if (!byPID.isOk) {
            return
        }
        ProjectSpecifics.switchToUISEditor(UIStates.UIDirection.Forward, UIController.getInstance(context), "open editor", byPID.get(), false)
    }

    /**
     * The paper type defaults to GLOSSY when it is absent. Matte without premium matte support
     * shows a dialog that switches the project to glossy and then opens the editor. Otherwise the
     * editor opens directly when the cart has no gloss setting or the same one. A different cart
     * setting shows a dialog whose confirm switches the project to the cart's setting, tracks the
     * event and opens the editor, while cancel only tracks.
     */
    private fun editIfCartAndTradingPartnerSupportGlossSettings(context: Context, projectDTO: DTO) {
        val didGet = projectDTO[DTPhotoPaperType::class.java, PhotoPaperType.GLOSSY]

        if (PhotoPaperType.MATT == didGet && !UtilGlossMat.hasPremiumPhotosMat(context)) {
            UtilDialog.showMatUnsupportedDialog(
                context,
                {
                    UtilGlossMat.changeGlossOfProject(context, UtilProject.getPrimaryProjectIdFromDTO(projectDTO, true), PhotoPaperType.GLOSSY)
                    openEditor(context, projectDTO)
                    Unit
                },
                context.getString(R.string.dialog_no_mat_available)
            )
        } else {
            val glossCart = UtilGlossMat.getGlossSettingOfCart(context)
            // Enum constants are singletons, so this identity check behaves like equality.
            if (glossCart == null || glossCart === didGet) {
                openEditor(context, projectDTO)
            } else {
                val productName = ProductData.getPhotoprintProductName(context)
                val specialMessage =
                    context.getString(if (glossCart == PhotoPaperType.GLOSSY) R.string.glossy else R.string.mat)
                UtilDialog.showSingleOptionDialog(
                    context,
                    {
                        UtilGlossMat.changeGlossOfProject(
                            context,
                            UtilProject.getPrimaryProjectIdFromDTO(projectDTO, true),
                            glossCart
                        )
                        // Tracking is forked so that logging does not delay opening the editor.
                        Forked.forkRunIgnoreInterrupt {
                            Tracking.logAction(
                                TrackingAction(
                                    IssueAction.PRINTS_PROJECTS_SWITCH.name,
                                    ActionType.LOG_ONLY
                                )
                            )
                        }
                        openEditor(context, projectDTO)
                        Unit
                    },
                    context.getString(R.string.dialog_change_gloss_info_projects, productName, specialMessage),
                    "$productName $specialMessage",
                    {
                        Forked.forkRunIgnoreInterrupt {
                            Tracking.logAction(
                                TrackingAction(
                                    IssueAction.PRINTS_PROJECTS_CANCEL.name,
                                    ActionType.LOG_ONLY
                                )
                            )
                        }
                    })
            }
        }
    }

    /**
     * Builds one option entry, wires its click pipeline and registers its check under a fresh view
     * id. Until openWithProject runs the checks, a new entry keeps the default visibility.
     */
    fun addOptionView(textRes: Int, action: OptionAction, check: VisibilityCheck) {
        val projectOptionTextView = AppCompatTextView(context)
        projectOptionTextView.setText(textRes)
        projectOptionTextView.textSize = OPTION_TEXT_SIZE
        projectOptionTextView.setPadding(paddingLeft, paddingBottomTop, 0, paddingBottomTop)
        // getColor(int) without a theme is deprecated but still returns the color resource.
        projectOptionTextView.setTextColor(context.resources.getColor(R.color.href))
        projectOptionTextView.setOnClickListener { view: View ->
            mDebounceLock.tryDebounced(500) {
                view.getViewThreads().forkIgnoreInterrupt {
                    // ServiceProjects is fetched on a forked thread, and the action then runs on
                    // the main thread.
                    val serviceProjects = AbsApplicationCewe.getServiceProjects(view.context)
                    view.getViewThreads().main {
                        // mProjectDTO is read when the main-thread post runs, so the action
                        // targets whichever project is open at that moment.
                        if (mProjectDTO != null) {
                            val projectId =
                                UtilProject.getProjectIdsFromDTO(mProjectDTO!!)
                            action.run(view.context, mProjectDTO!!, projectId, serviceProjects)
                        }
                    }
                }
            }
        }
        // The id must be set before the check is stored, because the map key and the lookups in
        // openWithProject both use it.
        projectOptionTextView.id = View.generateViewId()
        mVisibilityChecks[projectOptionTextView.id] = check
        mLinearLayout.addView(projectOptionTextView, ViewGroup.LayoutParams(-1, -2))
    }

    /**
     * Checks run on a background view thread and may block, which is why InterruptedException is
     * declared.
     */
    fun interface VisibilityCheck {
        @Throws(InterruptedException::class)
        fun isVisible(context: Context, isLocal: Boolean, projectDTO: DTO): Boolean
    }

    /**
     * The actions use the first element of projectIds as the project's path or id.
     */
    fun interface OptionAction {
        fun run(context: Context, projectDTO: DTO, projectIds: Pair<String, String>, serviceProjects: ServiceProjects)
    }

    /**
     * Shows an entry only when the DTO has a health-status abstraction whose value is DAMAGED; a
     * missing status hides it whether the project is local or online.
     */
    class DamagedProjectVisibility : VisibilityCheck {
        override fun isVisible(context: Context, isLocal: Boolean, projectDTO: DTO): Boolean {
            val abstraction =
                projectDTO.getAbstraction(DTProjectHealthStatus::class.java)
            return abstraction.isOk && abstraction.get()!!.value == ProjectHealthStatus.DAMAGED
        }
    }

    companion object {
        /**
         * The textSize setter takes scaled pixels, so options render at 13 sp.
         */
        const val OPTION_TEXT_SIZE = 13.0f
        /**
         * Multiplies the list preview size to get the pixel size of the larger preview requested
         * here.
         */
        const val PREVIEW_IMAGE_SCALE_FACTOR = 1.6
    }
}
