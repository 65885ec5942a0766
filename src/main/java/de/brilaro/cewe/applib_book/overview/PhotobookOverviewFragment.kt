/*
 * Shows a photobook project as a browsable book with an edit bar, a bottom bar and a loading view,
 * and turns taps on those components into the host-facing Signals. display() builds a
 * PhotobookOverviewModel on a background thread and then, on the main thread, hands its providers
 * to the book view, edit bar and bottom bar. The fields projectId, restoreActiveGroupFromProject
 * and model hold the input state. The first two are written to and read back from the instance
 * Bundle. onCreateView must run before display() or restore(), because both use the lateinit views
 * and fragmentThreads that it assigns.
 */
package de.brilaro.cewe.applib_book.overview

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewBinding
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity
import de.brilaro.cewe.applib.core.ui.views.LoadingView
import de.brilaro.cewe.applib.core.utils.FragmentThreads
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.applib_book.activities.components.actionbar.ActionCorner
import de.brilaro.cewe.applib_book.overview.components.book.BookView
import de.brilaro.cewe.applib_book.overview.components.book.adapter.BookViewAdapter
import de.brilaro.cewe.applib_book.overview.components.bottombar.BottomBar
import de.brilaro.cewe.applib_book.overview.components.editbar.EditBar
import de.brilaro.cewe.applib_book.overview.model.PhotobookOverviewModel
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.concurrent.Interrupt
import java.lang.ref.WeakReference

class PhotobookOverviewFragment : Fragment() {
    interface Signals {
        fun back()

        /**
         * Notifies caller that an order for the given project is wished.
         */
        fun order(projectId: String)

        fun error(throwable: Throwable)

        /**
         * Signals caller that a page of interest should be displayed in special "edit" view:
         * @param projectId id of the project
         * @param page id of the page
         */
        fun open(projectId: String, page: GroupId)
    }

    /**
     * Host-facing event object; the fragment calls its methods to pass back, order, error and open
     * requests to whoever listens.
     */
    val signals: Signals = SimpleEvent.create(Signals::class.java)

    private val projectSignals = object : ProjectProvider.Signals {
        // Keeps projectId equal to the provider's current project id after each update, so the
        // stale-result check in _display compares against the latest id.
        override fun didUpdate(provider: ProjectProvider) = main.ran {
            this@PhotobookOverviewFragment.projectId = provider.project.id
        }
    }
    private val bookViewSignals = object : BookView.Signals {
        override fun open(groupId: GroupId) {
            // Does nothing while no model is loaded, for example during display() before _display
            // has finished.
            model?.projectProvider?.projectId?.let {
                restoreActiveGroupFromProject = true // next call of display should restore this
                this@PhotobookOverviewFragment.signals.open(it, groupId)
            }
        }
    }
    private val bottomBarSignals = object : BottomBar.Signals {
        override fun order() {
            // Ordering first runs a project check rather than signalling order directly.
            model?.projectProvider?.projectId?.let { projectCheck(it) }
        }

        override fun priceInfo() {
            model?.projectProvider?.bookInfo?.let {
                PricelistActivity.launch(
                    requireContext(),
                    PriceListCategories.PHOTOBOOK.asList(),
                    it.articleCategory
                )
            }
        }

        private fun projectCheck(projectId: String) {
            val ctx = requireContext()
            // Loading and checking run inside the waiting dialog's runnable; only the result
            // dialog is shown on the main thread.
            WaitingDialog.forProgressRunnable(ctx, false, null) {

                val project = AbsApplicationCewe.getOrLoadWorkingProject(ctx, projectId)
                val check = ProjectSpecifics.getProjectCheck(ctx, project)
                // The runnable's argument is passed straight to check().
                val issues = check.check(it)
                main.runNow {
                    UtilProject.showProjectCheck(
                        ctx,
                        issues,
                        project,
                        std.Procedure {
                            // Only the first issue's page is opened, and nothing happens if the
                            // list is empty or that issue has no groupId.
                            it.firstOrNull()?.groupId?.let { page ->
                                // persist issues in the project
                                UtilProject.setPendingProjectIssues(ctx, it)
                                signals.open(projectId, page)
                            }
                        },
                        java.lang.Runnable {
                            signals.order(projectId)
                        },
                        java.lang.Runnable {
                            // close, ignore
                        })
                }
            }
        }
    }

    /**
     * Decor-view flags as they were before this fragment changed them; stays null if there was no
     * activity or window.
     */
    private var systemUiVisibility: Int? = null

    private lateinit var actionCorner: ActionCorner
    private lateinit var editBar: EditBar
    /**
     * The name is fully qualified here, unlike the other component fields.
     */
    private lateinit var bookView: de.brilaro.cewe.applib_book.overview.components.book.BookView
    private lateinit var bottomBar: BottomBar
    private lateinit var loadingView: LoadingView

    private lateinit var fragmentThreads: FragmentThreads

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentThreads = FragmentThreads(this)

        val binding = PhotobookOverviewBinding.inflate(inflater, container, false)

        actionCorner = binding.actionCorner
        editBar = binding.editBar
        bookView = binding.bookView
        bottomBar = binding.bottomBar
        loadingView = binding.loadingView

        actionCorner.customDrawable =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_ico_home
            )

        actionCorner.setOnClickListener {
            signals.back()
        }
        // The listener objects are fields of this fragment, so these registrations last as long as
        // the fragment holds them, while the components keep only weak references.
        SimpleEvent.register(bookView.signals, WeakReference(bookViewSignals))
        SimpleEvent.register(bottomBar.signals, WeakReference(bottomBarSignals))

        // The original flags must be read before the landscape fullscreen flag overwrites them,
        // because onDestroyView restores this value.
        this.systemUiVisibility = activity?.window?.decorView?.systemUiVisibility
        @Suppress("DEPRECATION")
        if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        savedInstanceState?.let { restore(it) }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (bookView.recyclerView.adapter as? BookViewAdapter)?.close()
        this.systemUiVisibility?.let { activity?.window?.decorView?.systemUiVisibility = it }
    }

    /**
     * Either the loading view is shown alone, or the three content components are shown without
     * it.
     */
    private fun setLoading(on: Boolean) {
        editBar.visibility = if (on) View.GONE else View.VISIBLE
        bookView.visibility = if (on) View.GONE else View.VISIBLE
        bottomBar.visibility = if (on) View.GONE else View.VISIBLE
        loadingView.visibility = if (on) View.VISIBLE else View.GONE
    }

    /**
     * Without a saved projectId nothing is displayed. Otherwise display() runs with the saved
     * flag, which defaults to false.
     */
    fun restore(inState: Bundle) {
        inState.getString("projectId")?.let {
            val restoreActiveGroupFromProject =
                inState.getBoolean("restoreActiveGroupFromProject", false)
            display(it, restoreActiveGroupFromProject)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        projectId?.let { outState.putString("projectId", it) }
        // Saved so that a recreated fragment jumps back to the page the user opened for editing.
        outState.putBoolean("restoreActiveGroupFromProject", restoreActiveGroupFromProject)
    }

    // ======================================================================================
    // state which is affected by data input

    private var projectId: String? = null

    /**
     * Set to true when a page is opened for editing; it only reaches display() through the
     * instance Bundle and restore().
     */
    private var restoreActiveGroupFromProject: Boolean = false

    private var model: PhotobookOverviewModel? = null

    /**
     * Displays the given project id in the book view.
     * @param restoreActiveGroupFromProject if true, the view will jump to the active group
     * stored in the project copy.
     */
    @JvmOverloads
    fun display(projectId: String, restoreActiveGroupFromProject: Boolean = false) {
        // The loading view stays up until _display's main-thread block accepts the new model.
        setLoading(true)

        this.projectId = projectId
        // With model null, the book-view and bottom-bar handlers do nothing until the new model is
        // in place.
        this.model = null // we lost any working state
        // Any throwable from loading is forwarded to signals.error, except an interrupt, which is
        // dropped silently.
        fragmentThreads.switchThread {
            try {
                @Suppress("DEPRECATION") de.brilaro.dsError.GlobalErrorQueue.call(
                    requireContext()
                ) {
                    _display(projectId, restoreActiveGroupFromProject)
                }
            } catch (e: Throwable) {
                if (!Interrupt.isInterrupt(e)) {
                    signals.error(e)
                }
            }
        }
    }

    private fun _display(projectId: String, restoreActiveGroupFromProject: Boolean) {
        val ctx = requireContext()
        // The model is built here, off the main thread, because it reads the project.
        val m = PhotobookOverviewModel(ctx, projectId)
        val activeGroup =
            m.projectProvider.documentCopy.editorSettings.activeGroup.takeIf { restoreActiveGroupFromProject }
        fragmentThreads.main {
            // this view may has moved to another project entirely in between
            if (this@PhotobookOverviewFragment.projectId == projectId) {
                this@PhotobookOverviewFragment.model = m

                // The provider's update signal is hooked up only for the accepted model.
                SimpleEvent.register(m.projectProvider.signals, WeakReference(projectSignals))

                bookView.display(m.projectProvider, activeGroup)
                editBar.projectProvider = m.projectProvider
                bottomBar.priceProvider = m.priceProvider
                setLoading(false)
            }
        }
    }

    fun onDrawerLayoutChanged(layout: DrawerLayout?) {
        // Passes the drawer layout, or null, straight on to the action corner.
        actionCorner.drawerLayout = layout
    }
}
