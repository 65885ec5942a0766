/*
 * Shows a calendar project's overview, with a bottom bar for price and ordering, and reports user
 * actions to the host through signals. display() puts up the loading view and then works on a
 * background thread. There it loads the project and checks that it is a calendar with a model. It
 * starts the design and price work inside GlobalErrorQueue.run, builds the data source pool, the
 * document copy and the artwork, and finally hands all of it to the inner overview view on the
 * main thread. Saving state stores the project id, the child view's state and the active-group
 * flag in one Bundle, and restoring it calls display() again.
 */
package de.brilaro.cewe.applib_book.overview

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.calendar.databinding.CalendarOverviewControllerViewBinding
import de.brilaro.cewe.applib.calendar.ui.task.assistent.ModelStyleCalendar
import de.brilaro.cewe.applib.calendar.ui.task.assistent.colorscheme.UtilCalendarArtwork
import de.brilaro.cewe.applib.calendar.ui.task.util.UtilPriceDetailsCalendar
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.calendar.CWProjectCalendar
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.view_utils.ViewState
import org.slf4j.LoggerFactory
import std.datasource.DataSourcePool
import std.datasource.VFS
import de.brilaro.cewe.applib.core.utils.SimpleEvent

class CalendarOverviewControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Host callbacks: openEditor and orderProject come from user clicks, and error comes from a
     * failed display().
     */
    val signals: Signals = SimpleEvent.create(Signals::class.java)
    private val binding = CalendarOverviewControllerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Sets the flag before signalling, so that state saved while the editor is open makes a later
     * restore reopen the project's active group.
     */
    internal fun openEditor(projectId: String, groupId: GroupId) {
        restoreActiveGroupFromProject = true
        signals.openEditor(projectId, groupId)
    }

    init {
        binding.loadingView.show()
    }

    private var projectId: String? = null
    /**
     * Saved into the instance state, and cleared only after the overview has been handed its
     * document on the main thread.
     */
    private var restoreActiveGroupFromProject = false

    /**
     * Can be called again for the same view. Each call resets the loading state and reloads the
     * project from scratch.
     */
    fun display(projectId: String, loadActiveGroup: Boolean = false) {
        LoggerFactory.getLogger("TESTING").debug("Display Cal internal")
        binding.loadingView.show()
        // INVISIBLE rather than GONE, so the content keeps its layout space while the loading view
        // is shown.
        binding.content.visibility = View.INVISIBLE
        this.projectId = projectId
        this.restoreActiveGroupFromProject = loadActiveGroup
        getViewThreads().switchThreadIgnoreInterrupt {
            try {
                getViewThreads().main {
                    binding.bottomBar.hide()
                }
                AbsApplicationCewe.setWorkingProject(context, null)
                val project = AbsApplicationCewe.getOrLoadWorkingProject(context, projectId)
                // The throw, like every other failure in this block, is caught below and reported
                // through signals.error.
                if (project !is CWProjectCalendar) {
                    throw IllegalStateException("Calendar Overview cannot display other products than calendars")
                }
                check(project.model.isPresent) { "Project model missing. Could be a parsing error or damaged project." }

                GlobalErrorQueue.run(context) {
                    // Looks up the design by the document's designElementId, converted to Int. The
                    // style is then built from the first article id plus the document's start year
                    // and locale string.
                    val design = AbsApplicationCewe.getCeweResources(context).dlcManager.dlp.getDesign(DLCManager.DLP.GetDesign((project.model.get() as ProjectDocumentCalendar).settings.designElementId.toInt()))
                    val modelStyle = ModelStyleCalendar(design, project.articleIds.first(),
                        (project.model.get() as ProjectDocumentCalendar).settings.startYear,
                        (project.model.get() as ProjectDocumentCalendar).settings.locale.toString()
                    )
                    // The price is computed on its own thread, whose handle is kept in priceCalc
                    // and passed back on the next display(). The loading overlay does not wait for
                    // it, so the bottom bar may appear after the content.
                    priceCalc = ThreadUtils.switchThreadIgnoreInterrupt(getViewThreads().threadGroup, priceCalc) {
                        val priceDetails = UtilPriceDetailsCalendar.getPriceDetails(context, project.articleIds.first(), modelStyle)
                        getViewThreads().main {
                            binding.bottomBar.showInfoIcon()
                            binding.bottomBar.setInfoText(priceDetails.totalPrice)
                            binding.bottomBar.setPopupView(priceDetails.getSimplePopupView(context))
                            binding.bottomBar.popupClickListener = OnClickListener {
                                PricelistActivity.launch(context, listOf(PriceListCategories.CALENDAR), ArticleCategory.Calendar)
                            }

                            binding.bottomBar.setNextButtonIcon(R.drawable.ico_common_cart_add)
                            binding.bottomBar.setNextButtonClickListener {
                                // runProjectCheck gets three callbacks. The first opens the editor
                                // at the groupId of the first reported item, and the !! throws if
                                // that id is null. The second orders the project, and the third
                                // does nothing.
                                UtilProject.runProjectCheck(context, project, {
                                    val groupId = it.first().groupId
                                    openEditor(projectId, groupId!!)
                                }, {
                                    signals.orderProject(projectId)
                                }, {
                                })
                            }
                            binding.bottomBar.show()
                        }
                    }

                    ProjectSpecifics.downloadRequirements(UIController.getInstance(context), project)
                }

                // Merges the global source pool with the project's own pool, so the overview can
                // resolve the project's data sources as well as the global ones.
                val pool = DataSourcePool.merge(SM.getDSP(), project.dsPool)
                pool.setCache(VFS.getCache())
                // The overview gets a copy, so anything it does to the document does not touch the
                // loaded project's model.
                val document = ProjectDocumentCalendar.createCopy(project.model.get() as ProjectDocumentCalendar)
                // If loadActiveGroup is false, null is passed and the overview opens without a
                // preselected group.
                val groupId = if (loadActiveGroup) {
                    document.editorSettings.activeGroup
                } else {
                    null
                }

                val mask = UtilCalendarArtwork.getArtworkClipmask(context, project.articleIds.first())
                val artwork = UtilCalendarArtwork.getArtwork(context, project.articleIds.first())

                getViewThreads().main {
                    binding.calendarOverviewView.display(pool, document, groupId, mask,  artwork) { groupId ->
                        openEditor(projectId, groupId)
                    }

                    // Deferred with post, so the content becomes visible only after the queued
                    // work from display() has run.
                    post {
                        binding.loadingView.hide()
                        binding.content.visibility = View.VISIBLE
                    }
                    restoreActiveGroupFromProject = false
                }

            } catch (e: Throwable) {
                // Interrupt.rethrow is called before the error is reported; a throwable that gets
                // past it reaches signals.error through main.runLater.
                Interrupt.rethrow(e)
                main.runLater {
                    signals.error(e)
                }
            }
        }
    }

    private var priceCalc: Thread? = null

    /**
     * Saving before super and restoring after it makes every configuration change rerun display()
     * with the stored project id and flag.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        val parcelable = onSaveInstanceState()
        super.onConfigurationChanged(newConfig)
        onRestoreInstanceState(parcelable)
    }

    override fun onSaveInstanceState(): Parcelable? {

        val b = Bundle()
        // The parent state is nested under "super" so that onRestoreInstanceState can unwrap it
        // again.
        b.putParcelable("super",super.onSaveInstanceState())

        b.putString("projectId",projectId)
        b.putParcelable("binding.calendarOverview",ViewState.save(binding.calendarOverviewView))
        b.putBoolean("restoreActiveGroupFromProject",restoreActiveGroupFromProject)

        return b
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Throws IllegalArgumentException for anything other than the Bundle written by
        // onSaveInstanceState.
        require(state is Bundle)
        super.onRestoreInstanceState(state.getParcelable("super"))
        ViewState.restore(binding.calendarOverviewView,state.getParcelable("binding.calendarOverview"))
        // now we can restore what we have saved in onSaveInstanceState
        val projectId = state.getString("projectId")
        val restoreActiveGroupFromProject = state.getBoolean("restoreActiveGroupFromProject")
        // Without a saved project id, nothing is redisplayed and the loading view shown in init
        // stays up.
        if(projectId != null)
        display(projectId,restoreActiveGroupFromProject)
    }

    /**
     * Stops the children from saving into the shared container. The overview child's state travels
     * inside this view's own Bundle through ViewState instead.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
        dispatchThawSelfOnly(container)
    }

    interface Signals {
        fun openEditor(projectId: String, groupId: GroupId)
        fun error(e: Throwable)
        fun orderProject(projectId: String)
    }
}
