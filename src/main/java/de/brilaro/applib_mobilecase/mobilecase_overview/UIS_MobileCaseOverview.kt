/*
 * Shows the overview screen for an existing mobile case project, using a CaseStateProjectExisting
 * carried as the screen's parcelable arguments. The companion factories build that state and
 * attach it with withArgs; onCreate then keeps it in projectState and hands it to
 * ViewMobileCaseOverview. onCreate also starts a forked task that updates the case description,
 * saves a preview and saves the project. On resume the view is refreshed from the same state, and
 * on leaving the screen the state is written back into the previous history entry.
 */
package de.brilaro.applib_mobilecase.mobilecase_overview

import android.os.Bundle
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.model.saveCasePreview
import de.brilaro.applib_mobilecase.model.state.CaseStateProject
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUIS
import de.brilaro.cewe.applib.core.ui.task.putParcelableArgs
import de.brilaro.cewe.applib.core.ui.task.withArgs
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.project.CWProject
import de.brilaro.core.concurrent.Forked

class UIS_MobileCaseOverview(controller: UIController<*>) : AbsParcelableArgsUIS<CaseStateProjectExisting>(controller) {

    companion object {
        @JvmStatic
        fun createWithCWProject(controller: UIController<*>, project: CWProject<*>): UIS_MobileCaseOverview {
            // The project is registered as the working project before its id goes into the state,
            // so later lookups from the id can find it.
            AbsApplicationCewe.setWorkingProject(controller.context, project)
            val projectState = CaseStateProjectExisting(project.id)
            return withArgs(UIS_MobileCaseOverview(controller), projectState)
        }

        @JvmStatic
        fun createWithProjectState(controller: UIController<*>, projectState: CaseStateProjectExisting): UIS_MobileCaseOverview {
            return withArgs(UIS_MobileCaseOverview(controller), projectState)
        }
    }

    private lateinit var content: ViewMobileCaseOverview
    private lateinit var projectState: CaseStateProjectExisting

    /**
     * Copies projectState into the previous history entry's bundle only when that entry's "args"
     * parcelable is a CaseStateProject. The method always returns false.
     */
    override fun releasePriorStateChange(postpone: Runnable?): Boolean {
        // hand the current project state back to the previous screen if it works on a case project
        controller.getUIViewGroup().getLastInstanceFromHistory()?.let { args: Bundle ->
            (args.getParcelable("args") as? CaseStateProject?)?.let {
                putParcelableArgs(args, projectState)
            }
        }
        return false
    }

    override fun onCreate(args: CaseStateProjectExisting) {
        // Must be assigned here, because activityOnResume and releasePriorStateChange read this
        // lateinit field and would throw if it were unset.
        projectState = args

        content = ViewMobileCaseOverview(context)
        addView(content)
        getActionbarConfigurator().clear()
            .setHierarchyUpAction { dispatchBackButtonClick() }
            .setTitle(R.string.mc_overview_title)
            .apply()

        // The view gets the model at once, while the description update and saving below run on a
        // forked task.
        content.setModel(args)
        Forked.forkRunIgnoreInterrupt {
            val cwProject = args.getCWProject(context)
            (cwProject.model.get() as ProjectDocumentCase).setTranslatedDescription(args.getDescription(context))
            cwProject.saveCasePreview(context)
            // Runs after saveCasePreview, so the asynchronous save starts only once the preview
            // step has finished.
            cwProject.asyncSave(CWProject.SafeKind.User)
        }
    }

    override fun activityOnResume() {
        super.activityOnResume()
        // Re-applies the stored state on every resume, so preview, texts and price are rebuilt
        // when the user returns from another screen.
        content.setModel(projectState)
    }
}
