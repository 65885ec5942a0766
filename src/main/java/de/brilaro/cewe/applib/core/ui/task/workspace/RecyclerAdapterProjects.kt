/*
 * Feeds a RecyclerView with projects from a ProjectsDataSet, either its local or its remote list,
 * filtered by project type and sorted newest first, plus info, login and import rows. Data set
 * callbacks and filter changes both rebuild the rows off the main thread through updateItems. That
 * method posts the diff and the new row list to the main thread, then hides the loading overlay.
 * String keys from getItem and getPosition let a SelectionTracker select project rows only,
 * because the selection predicate rejects keys that carry the non-selectable prefix.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.sourcemanager.AuthCacheProvider
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.sdk30.migration.SDK30MigrationWorker
import de.brilaro.cewe.applib.core.sources.SourceCWCloud
import de.brilaro.cewe.applib.core.ui.dialog.ProgressDialogOverlay
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType
import de.brilaro.cewe.applib.core.ui.task.workspace.projectview.ViewProjectLocalOnline
import de.brilaro.cewe.applib.core.utils.AuthCache
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.projectmanager.meta.DTProjectHealthStatus
import de.brilaro.projectmanager.meta.DTProjectType
import std.datasource.DTO
import std.datasource.abstractions.dao.DTLastMod
import java.util.concurrent.atomic.AtomicBoolean

/**
 * mShowingLocal decides which list of mProjectsDataSet is shown; viewOnlineCallback is only handed
 * to the info row shown above local projects.
 */
class RecyclerAdapterProjects(
    parentView: RecyclerView,
    var mShowingLocal: Boolean,
    val mProjectsDataSet: ProjectsDataSet,
    projectTypeFilters: Collection<ProjectType>,
    val viewOnlineCallback: SetOnlineCallback,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AuthCacheProvider {

    /**
     * Handed to ThreadUtils.switchThread for list rebuilds; onUpdateStart interrupts it when the
     * data set begins to change.
     */
    private var mFilterThread = Forked.fork { }
    /**
     * Monitor for filter changes and for the rebuild after a data set update; it is its own String
     * instance and is never reassigned.
     */
    private var mFilterLock = String()
    private var mProjectTypeFilters = ArrayList<ProjectType>(projectTypeFilters)
    /**
     * Set from onUpdateStart until onUpdateStop has handed off its rebuild. While it is set,
     * setVisibleTypes skips its own rebuild, because onUpdateStop rebuilds with whatever filters
     * are current by then.
     */
    private val mBlockUpdatesCausedByFilterChanges = AtomicBoolean(false)
    /**
     * Replaced only inside the main-thread block of updateItems, which keeps it in step with the
     * diff dispatched to the RecyclerView.
     */
    private var mItems = emptyList<DiffableProjectTabData>()
    /**
     * Null until setSelectionTracker is called; while it is null, every project row binds as
     * unselected.
     */
    private var mTracker: SelectionTracker<String>? = null
    private val mDialogLoading = ProgressDialogOverlay(parentView.context)
    private val mAuthCache: AuthCacheProvider.AuthCache =
        AuthCache.createAuthCache(parentView.context.applicationContext)
    /**
     * Read once at construction, so the import prompt's presence does not follow later migration
     * state.
     */
    private val migrationNeeded: Boolean

    /**
     * Each view type constant maps one DiffableProjectTabData.ViewType. The row ids all start with
     * NON_SELECTABLE_PREFIX, for example "_non_promptimport", so the selection predicate can
     * refuse them.
     */
    companion object {
        private const val VT_PROJECT: Int = 1
        private const val VT_IMPORT_PROMPT: Int = 2
        private const val VT_CMP_PROMPT: Int = 3
        private const val VT_CMP_INFO: Int = 4
        private const val NON_SELECTABLE_PREFIX: String = "_non_"
        private const val ID_IMPORT_PROMPT: String = NON_SELECTABLE_PREFIX + "prompt" + "import"
        private const val ID_CMP_PROMPT: String = NON_SELECTABLE_PREFIX + "prompt" + "cmp"
        private const val ID_CMP_INFO: String = NON_SELECTABLE_PREFIX + "info" + "cmp"
    }

    init {
        mDialogLoading.setCancelable(false)
        migrationNeeded = SDK30MigrationWorker.isMigrationNeeded(parentView.context)

        mProjectsDataSet.addListener(object : ProjectsDataSet.ProjectDataSetSourceListener {
            override fun onUpdateStart() {
                // Raising the flag first keeps filter changes from starting rebuilds on data that
                // is still changing.
                mBlockUpdatesCausedByFilterChanges.set(true)
                mFilterThread.interrupt()
            }

            override fun onUpdateStop() {
                // The list is chosen at the moment the update ends, so a setLocal switch made
                // during the update is respected.
                val nextData = if (mShowingLocal) {
                    mProjectsDataSet.localProjects
                } else {
                    mProjectsDataSet.remoteProjects
                }

                ThreadUtils.switchThread(mFilterThread) {
                    synchronized(mFilterLock) {
                        updateItems(nextData)
                    }
                }

                mBlockUpdatesCausedByFilterChanges.set(false)
            }

            override fun onUpdatedLocal(projects: MutableList<DTO>) {
            }

            override fun onUpdatedRemote(
                projects: MutableList<DTO>,
                lastRemoteState: ProjectsDataSet.RemoteState,
            ) {
            }
        })
        mDialogLoading.setIndeterminate(true)
    }

    /**
     * Returns the currently visible/active project types as an array.
     *
     * @return An array of [ProjectType] representing the currently visible/active project types.
     */
    fun getVisibleTypes(): Array<ProjectType> {
        return mProjectTypeFilters.toTypedArray()
    }

    /**
     * Returns a subset of projects in their input order; the filter never reorders or adds
     * anything.
     */
    private fun filterTypes(projects: Collection<DTO>): List<DTO> {
        // With DAMAGED among the filters, a project whose health is DAMAGED passes whatever its
        // type. This holds in local mode too, because the early return skips the local health
        // check below.
        val includeDamaged = mProjectTypeFilters.contains(ProjectType.DAMAGED)

        return projects.filter { dto ->
            val abstractionProjectType = dto.getAbstraction(DTProjectType::class.java)
            // A project with no readable type is dropped even when damaged projects are wanted.
            if (!abstractionProjectType.isOk) {
                return@filter false
            }
            if (includeDamaged) {
                /*
                If damaged projects are to be included, they are listed regardless of the type filter
                 */
                val abstractionHealth = dto.getAbstraction(DTProjectHealthStatus::class.java)
                if (abstractionHealth.isOk && abstractionHealth.get().value == DTProjectHealthStatus.ProjectHealthStatus.DAMAGED) {
                    return@filter true
                }
            }

            // The stored type value is mapped through ProjectType.fromId, and the project passes
            // only if that type is among the active filters.
            if (!mProjectTypeFilters.contains(ProjectType.fromId(abstractionProjectType.get().value))) {
                return@filter false
            }

            // This local-only check runs only for projects that did not already pass as damaged.
            if (mShowingLocal) {
                /*
                Independent of the filter: local projects without a health status or marked as damaged are not listed
                 */
                val abstractionHealth = dto.getAbstraction(DTProjectHealthStatus::class.java)
                if (!abstractionHealth.isOk || abstractionHealth.get().value == DTProjectHealthStatus.ProjectHealthStatus.DAMAGED) {
                    return@filter false
                }
            }

            return@filter true
        }
    }

    /**
     * Sets the visible types of projects.
     *
     * @param visibleTypes A collection of project types to be set as visible.
     */
    fun setVisibleTypes(visibleTypes: Collection<ProjectType>) {
        synchronized(mFilterLock) {
            // Set comparison in both directions ignores order and duplicates: filters [A, B] and a
            // request [B, A, A] count as equal and trigger no rebuild.
            if (mProjectTypeFilters.containsAll(visibleTypes) && visibleTypes.containsAll(
                    mProjectTypeFilters,
                )
            ) {
                return
                /*
                filter values are the same, keep current items and dont react to filter changes
                 */
            } else {
                mProjectTypeFilters.clear()
                mProjectTypeFilters.addAll(visibleTypes)
            }
        }
        // The rebuild runs off the caller's thread and reads mShowingLocal when it runs, not when
        // it was requested.
        ThreadUtils.switchThread(mFilterThread) {
            if (mBlockUpdatesCausedByFilterChanges.get()) {
                /*
                no filter-triggered updates while the data set is being updated
                 */
                return@switchThread
            }

            val nextData = if (mShowingLocal) {
                mProjectsDataSet.localProjects
            } else {
                mProjectsDataSet.remoteProjects
            }

            updateItems(nextData)
        }
    }

    /**
     * Sets the local view state.
     *
     * @param context The context.
     * @param local The boolean indicating whether the view should be set as local or not.
     */
    fun setLocal(context: Context, local: Boolean) {
        // Returns at once if the mode is unchanged, so no overlay is shown and no refresh starts.
        if (mShowingLocal == local) {
            return
        }
        // The overlay stays up until updateItems posts its result, which happens once the refresh
        // below ends an update.
        setLoading()
        mShowingLocal = local

        // The refresh runs on a forked thread that ignores interrupts, passing the new mode and
        // its negation.
        Forked.forkRunIgnoreInterrupt {
            mProjectsDataSet.refresh(context, local, !local)
        }
    }

    /**
     * Updates the items in the list.
     *
     * @param dtos The list of DTO objects to update the items.
     */
    @Synchronized
    fun updateItems(dtos: List<DTO>) {
        // The method must run off the main thread, since needsLogin can block while it awaits the
        // online check.
        main.assertNotInMain()
        val items = ArrayList<DiffableProjectTabData>()

        // The info row heads the local list only when at least one healthy local project exists.
        if (mShowingLocal && mProjectsDataSet.healthyLocalProjectCount > 0) {
            items += DiffableProjectTabData(DiffableProjectTabData.ViewType.CMP_INFO, null, false)
        }

        // When login is needed, the rows are just the optional info row and the login prompt, with
        // no projects and no import prompt.
        if (needsLogin()) {
            items += DiffableProjectTabData(DiffableProjectTabData.ViewType.CMP_PROMPT, null, false)
        } else {
            // Every project row carries this flag, which is true only when the remote state is
            // LOGGED_IN and the remote list is not empty.
            val allowCeweMorePhotos =
                mProjectsDataSet.remoteState == ProjectsDataSet.RemoteState.LOGGED_IN && mProjectsDataSet.remoteProjects.size > 0

            if (dtos.isNotEmpty()) {
                val listFiltered = filterTypes(dtos)
                // Sorting is by last modification, newest first; a project without one sorts as 0.
                // For example, stamps 300, none and 100 order as 300, 100, none.
                items += filterTypes(listFiltered.sortedByDescending { dto ->
                    val lastMod = dto.getAbstraction(DTLastMod::class.java)
                    if (lastMod.isOk) {
                        lastMod.get().value
                    } else {
                        0L
                    }
                }).map { dto ->
                    DiffableProjectTabData(DiffableProjectTabData.ViewType.PROJECT, dto, allowCeweMorePhotos)
                }
            }

            /*
            migration needed?
             */
            if (mShowingLocal && migrationNeeded) {
                // The import prompt always comes last, after all project rows.
                items += DiffableProjectTabData(DiffableProjectTabData.ViewType.IMPORT_PROMPT, null, false)
            }
        }

        // For example, a local view with two healthy projects that needs migration yields info,
        // newer project, older project, import prompt. The diff and the swap run together on the
        // main thread.
        main.runLater {

            val diff = DiffableItemCallback.diff(mItems, items)

            mItems = items

            diff.dispatchUpdatesTo(this)

            stopLoading()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An unknown view type falls back to a project view, matching the holder chosen below.
        val view: View = when (viewType) {
            VT_PROJECT -> ViewProjectLocalOnline(parent.context, mProjectsDataSet)

            VT_IMPORT_PROMPT -> ViewProjectImportPrompt(parent.context).also {
                it.layoutParams = ViewGroup.LayoutParams(parent.width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            VT_CMP_PROMPT -> {
                createCMPLoginPrompt(parent.context).also {
                    // The login prompt takes the full size of the RecyclerView.
                    it.layoutParams = ViewGroup.LayoutParams(parent.width, parent.height)
                }
            }

            VT_CMP_INFO -> {
                ViewProjectLocalMyphotosInfo(parent.context, supportsMyPhotos(), viewOnlineCallback).also {
                    it.layoutParams = ViewGroup.LayoutParams(parent.width, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            else -> ViewProjectLocalOnline(parent.context, mProjectsDataSet)
        }

        // Each cast relies on the view built above for the same view type.
        return when (viewType) {
            VT_PROJECT -> ViewHolderProject(view as ViewProjectLocalOnline)
            VT_CMP_PROMPT -> ViewHolderLogin(view as ViewCmpLogin)
            VT_IMPORT_PROMPT -> ViewHolderPrompt(view as ViewProjectImportPrompt)
            VT_CMP_INFO -> ViewHolderCMPInfo(view as ViewProjectLocalMyphotosInfo)
            else -> ViewHolderProject(view as ViewProjectLocalOnline)
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    fun setSelectionTracker(tracker: SelectionTracker<String>) {
        this.mTracker = tracker
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VT_PROJECT -> {
                // Project rows always carry a DTO, as updateItems builds them.
                val dto = checkNotNull(mItems[position].dto)

                val itemView = holder.itemView as ViewProjectLocalOnline

                // Selection is looked up by the same primary id that getItem returns as the key.
                itemView.setProject(
                    dto,
                    mShowingLocal,
                    mTracker?.isSelected(UtilProject.getPrimaryProjectIdFromDTO(dto, mShowingLocal)) == true,
                )

                // The listener is replaced on each bind, so a click opens the DTO bound last.
                itemView.setOnClickListener {
                    openDialogWithProject(it.context, dto, mShowingLocal)
                }
            }

            // Prompt and info rows have no per-position data to bind.
            VT_IMPORT_PROMPT -> {
                holder.itemView
            }

            VT_CMP_PROMPT -> {
                holder.itemView
            }

            VT_CMP_INFO -> {
                holder.itemView
            }
        }
    }

    /* login prompt that refreshes the remote projects after logging in */
    fun createCMPLoginPrompt(context: Context): ViewCmpLogin {
        // After login, only a remote refresh is asked for, and its onUpdateStop rebuilds the rows.
        return object : ViewCmpLogin(context) {
            override fun onLogin() {
                mProjectsDataSet.refresh(context, false, true)
            }
        }
    }

    private fun supportsMyPhotos(): Boolean {
        // Any source registered under this id is cast to SourceCWCloud; its presence alone decides
        // the result.
        val source = SM.get().getSourceBySourceId("SourceCWCloud").asNullable() as SourceCWCloud?
        return source != null
    }

    /**
     * Returns whether the view needs to be logged in.
     *
     * @return true if the view needs to be logged in, false otherwise.
     */
    fun needsLogin(): Boolean {
        // Local mode and a LOGGED_IN remote state never need a login, and without a cloud source
        // the method also returns false.
        if (mShowingLocal || ProjectsDataSet.RemoteState.LOGGED_IN == mProjectsDataSet.remoteState) {
            return false
        }

        val source = SM.get().getSourceBySourceId("SourceCWCloud").asNullable() as SourceCWCloud?
            ?: return false
        // Blocks until the online check finishes, passing this adapter so the source can use its
        // auth cache.
        val result = source.isOnline(this, true).await()
        // A failed check counts as needing login, as does a successful check reporting offline.
        if (!result.isOk) {
            return true
        }
        return !result.get()
    }

    private var mDialog: ProjectOverlayDialog? = null

    /**
     * Opens a project overlay dialog with the given project and state.
     *
     * @param context The context.
     * @param dto The data transfer object.
     * @param isLocal The boolean indicating whether the project is local or remote.
     */
    fun openDialogWithProject(context: Context, dto: DTO, isLocal: Boolean) {
        // One dialog is created lazily with the first caller's context and reused for every later
        // project.
        val dialog = mDialog ?: run {

            ProjectOverlayDialog(context).also {
                mDialog = it
            }
        }

        dialog.openWithProject(dto, isLocal)
    }

    /**
     * Sets the loading status.
     *
     */
    fun setLoading() {
        mDialogLoading.show()
    }

    /**
     * Stops the loading process.
     */
    fun stopLoading() {
        mDialogLoading.dismiss()
    }

    /**
     * Types outside the four known ones map to 0, which onCreateViewHolder treats as a project
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mItems[position].type) {
            DiffableProjectTabData.ViewType.PROJECT -> {
                VT_PROJECT
            }

            DiffableProjectTabData.ViewType.IMPORT_PROMPT -> {
                VT_IMPORT_PROMPT
            }

            DiffableProjectTabData.ViewType.CMP_PROMPT -> {
                VT_CMP_PROMPT
            }

            DiffableProjectTabData.ViewType.CMP_INFO -> {
                VT_CMP_INFO
            }
            else -> 0
        }
    }

    class ViewHolderProject(view: ViewProjectLocalOnline) : RecyclerView.ViewHolder(view)

    class ViewHolderPrompt(view: ViewProjectImportPrompt) : RecyclerView.ViewHolder(view)

    class ViewHolderLogin(view: ViewCmpLogin) : RecyclerView.ViewHolder(view)

    class ViewHolderCMPInfo(view: ViewProjectLocalMyphotosInfo) : RecyclerView.ViewHolder(view)

    /**
     * Returns the selection key of a row, not the row itself: the project's primary id, or a
     * prefixed constant for rows without a DTO.
     */
    fun getItem(position: Int): String {
        val dto = mItems[position].dto
        if (dto == null) {
            return when (mItems[position].type) {
                DiffableProjectTabData.ViewType.IMPORT_PROMPT -> {
                    ID_IMPORT_PROMPT
                }

                DiffableProjectTabData.ViewType.CMP_PROMPT -> {
                    ID_CMP_PROMPT
                }

                DiffableProjectTabData.ViewType.CMP_INFO -> {
                    ID_CMP_INFO
                }
                else -> "error"
            }
        } else {
            return UtilProject.getPrimaryProjectIdFromDTO(dto, mShowingLocal)
        }
    }

    /**
     * @param id either a project id or NON_SELECTABLE_PREFIX + identifier
     */
    fun getPosition(id: String): Int {
        // A linear scan over the rows; it returns -1 when the list is empty or no key matches.
        if (mItems.size > 0) {
            var pos = 0
            do {
                if (getItem(pos) == id) {
                    return pos
                }
                pos++
            } while (pos < mItems.size)
        }
        return -1
    }

    /**
     * Returned for AuthCacheProvider; needsLogin passes this adapter to the cloud source's online
     * check.
     */
    override fun getAuthCache(): AuthCacheProvider.AuthCache {
        return mAuthCache
    }

    fun getSelectionPredicate(): SelectionTracker.SelectionPredicate<String> {
        return object : SelectionTracker.SelectionPredicate<String>() {
            override fun canSetStateForKey(key: String, nextState: Boolean): Boolean {
                // Only the key decides: prefixed row ids can never be selected, while any position
                // and multiple selection are always allowed.
                return !key.startsWith(NON_SELECTABLE_PREFIX)
            }

            override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
                return true
            }

            override fun canSelectMultiple(): Boolean {
                return true
            }
        }
    }

}
