/*
 * Shows the overview of one calendar project and reacts to the overview fragment's signals. The
 * fragment can ask to open the editor at a group, order the project, or report an error. One
 * constructor starts fresh with a project id and tells the fragment to display it. The other
 * restores the state from a `Bundle` and reads back only the "newly created" flag. Both call
 * `init()`, which sets up the action bar and registers `fragmentCallback` with the fragment.
 * Editor and order actions load the project inside a waiting dialog and then move forward to the
 * editor or the shopping cart.
 */
package de.brilaro.cewe.applib.calendar.ui.task.overview

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.core.ui.lifecycle.UIStates
import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorCalendar
import de.brilaro.android.core.app2.WDYActivity
import de.brilaro.cewe.applib.core.AbsActivityCewe
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.applib_book.overview.CalendarOverviewControllerView
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import org.slf4j.LoggerFactory
import java.lang.ref.WeakReference

class UIS_CalendarOverview :
    AbsFragmentUIS<FragmentCalendarOverview> {

    companion object {
        const val KEY_NEWLY_CREATED = "newlycreated"
    }

    /**
     * Decides where the hierarchy-up action leads. It is saved under `KEY_NEWLY_CREATED` so a
     * restored state keeps the same behaviour.
     */
    private val mNewlyCreatedProject: Boolean

    @JvmOverloads
    constructor(
        controller: UIController<*>,
        projectId: String,
        newlyCreatedProject: Boolean = false
    ) : super(
        controller,
        { FragmentCalendarOverview() },
        de.brilaro.cewe.applib.calendar.R.id.UISCalendarOverview
    ) {
        mNewlyCreatedProject = newlyCreatedProject

        // `init()` can already use `fragmentCallback` here, because property initializers run
        // before any secondary constructor body.
        init()

        // Only the fresh constructor displays the project. The restoring constructor relies on the
        // fragment's own restored state.
        fragmentView.withFragment { it.display(projectId) }
    }

    @Keep
    constructor(
        controller: UIController<*>,
        saveState: Bundle?
    ) : super(
        controller, { FragmentCalendarOverview() },
        de.brilaro.cewe.applib.calendar.R.id.UISCalendarOverview,
        saveState
    ) {
        LoggerFactory.getLogger("TESTING").debug("Restoring UIS_CalOverview")

        // A missing bundle or a missing key both mean false, which selects the projects-tab
        // strategy.
        mNewlyCreatedProject = saveState?.getBoolean(KEY_NEWLY_CREATED, false) ?: false

        init()
    }

    private fun init() {
        LoggerFactory.getLogger("TESTING").debug("Init UIS_CalOverview")
        actionbarConfigurator.apply {
            setTitle(de.brilaro.cewe.applib.calendar.R.string.editor_product_overview_title)
            enableSideMenu(getStandardSideMenu(true))
            setHomeAsUpIndicator(
                ContextCompat.getDrawable(
                    context,
                    de.brilaro.cewe.applib.calendar.R.drawable.ic_ico_home
                )
            )
            // The strategy is fixed when `init()` runs, so the up action always uses the flag's
            // value at construction time.
            val strategy =
                if (mNewlyCreatedProject) AbsActivityCewe.TabStrategy.CLEAR else AbsActivityCewe.TabStrategy.GO_TO_PROJECTS_TAB
            setHierarchyUpAction {
                ProjectSpecifics.switchToUISStart(
                    UIStates.UIDirection.Forward,
                    mController as UIController<*>,
                    strategy
                )
            }
            apply()
        }

        // Registration takes only a weak reference, so the strong `fragmentCallback` field is what
        // keeps the listener alive for as long as this state lives.
        fragmentView.withFragment {
            SimpleEvent.register<CalendarOverviewControllerView.Signals>(
                it.signals,
                WeakReference(fragmentCallback)
            )
        }
    }

    override fun onSaveInstanceState(): Bundle {
        val ret = super.onSaveInstanceState()
        ret.putBoolean(KEY_NEWLY_CREATED, mNewlyCreatedProject)
        return ret
    }


    /**
     * Every handler that loads a project runs inside a non-cancelable waiting dialog, because
     * loading may block.
     */
    private val fragmentCallback = object : CalendarOverviewControllerView.Signals {
        override fun openEditor(projectId: String, groupId: GroupId) {
            WaitingDialog.forRunnable(context, false, null) {
                try {
                    val project =
                        AbsApplicationCewe.getOrLoadWorkingProject(context, projectId)
                    (project.getModel().asNullable() as? ProjectDocument)?.apply {

                        // The active group is set and saved before switching, so the editor opens
                        // at the group that was tapped.
                        editorSettings.activeGroup = groupId
                        project.save(CWProject.SafeKind.Auto)
                        UIStates.setGoingForward(controller) {
                            UIS_EditorCalendar<WDYActivity>(
                                controller,
                                "open editor",
                                project,
                                false,
                                {
                                    // The shopping cart state is handed to the editor as a
                                    // factory, so it is only built if the editor asks for it.
                                    UIS_Shoppingcart<UIController<*>, AbsActivityCewe<*>>(controller)
                                }
                            )
                        }
                    } ?: run {
                        // If the model is null or not a `ProjectDocument`, nothing is saved and no
                        // navigation happens.
                        LoggerFactory.getLogger(javaClass).debug("Expected CWProjectBook, but got something else.")
                    }
                } catch (e: InterruptedException) {
                    // interrupted while loading, nothing left to do
                }
            }
        }

        override fun orderProject(projectId: String) {
            WaitingDialog.forRunnable(context, false, null) {
                try {
                    val project =
                        AbsApplicationCewe.getOrLoadWorkingProject(context, projectId)
                    // The project is in the cart before the cart state is created, so the cart
                    // state sees it when it is built.
                    UtilProject.addProjectToCart(context, project, AbsApplicationCewe.getMCart(context))

                    UIStates.setGoing(UIStates.UIDirection.Forward, controller) {
                        UIS_Shoppingcart<UIController<*>, AbsActivityCewe<*>>(controller)
                    }
                } catch (e: InterruptedException) {
                    // interrupted while loading, nothing left to do
                }
            }
        }

        override fun error(throwable: Throwable) {
            LoggerFactory.getLogger(javaClass).error("Failed to load project", throwable)
            // After a load failure the screen is left as if the user had pressed back, instead of
            // staying on an empty overview.
            dispatchBackButtonClick()
        }
    }

    /**
     * Lets the user's own rotation setting decide the orientation on this screen.
     */
    override fun getScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_USER
    }
}
