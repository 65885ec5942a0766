/*
 * Lets an edit-bar action start another activity and still get its result after the action's state
 * is saved and restored. openIntent launches the activity through ActivityLauncherFragment and
 * keeps the returned tag in launchTag. onSaveInstanceState stores that tag. onRestoreInstanceState
 * re-registers the result listener under the tag at once if a project provider is present, and
 * otherwise leaves the tag for didUpdate to attach later. The private onActivityResult clears the
 * tag and passes the result on to the subclass.
 */
package de.brilaro.cewe.applib_book.overview.components.editbar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment
import de.brilaro.cewe.applib.core.utils.UtilAppRotation
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider

abstract class EditBarActionIntent(context:Context):EditBarAction(context) {
    /**
     * Tag of a launch whose result is still awaited, or null when none is pending.
     */
    private var launchTag: String? = null

    override fun didUpdate(projectProvider: ProjectProvider) {
        super.didUpdate(projectProvider)
        synchronized(this) {
            launchTag?.let {
                // The tag is kept after re-attaching, so a later save still records the pending
                // launch.
                ActivityLauncherFragment.setListenerOf(context, it, ::onActivityResult)
            }
        }
    }

    override fun onSaveInstanceState(): Bundle {
        val b = Bundle()
        // Super state is nested under "super" so that onRestoreInstanceState can hand exactly that
        // bundle back.
        b.putParcelable("super", super.onSaveInstanceState())
        synchronized(this) {
            launchTag?.let {
                b.putString("launchTag", it)
            }
        }
        return b
    }

    override fun onRestoreInstanceState(save: Bundle?) {
        super.onRestoreInstanceState(save?.getBundle("super"))
        launchTag = null
        save?.getString("launchTag")?.let {
            synchronized(this) {
                // kill old callback
                ActivityLauncherFragment.removeListenerOf(context, it)
                if (this.projectProvider != null) {
                    ActivityLauncherFragment.setListenerOf(context, it, ::onActivityResult)
                } else {
                    // Without a provider the result could not be forwarded, so the tag waits for
                    // didUpdate.
                    launchTag = it
                }
            }
        }
    }

    private fun onActivityResult(resultCode: Int, data: Intent?) {
        synchronized(this) {
            launchTag = null
            // A result that arrives while no provider is set is dropped, and the tag is still
            // cleared.
            projectProvider?.let {
                onActivityResult(it, resultCode, data)
            }
        }
    }

    abstract fun onActivityResult(
        projectProvider: ProjectProvider,
        resultCode: Int,
        data: Intent?,
    )

    fun prepare(runnable: Runnable) {
        // The orientation is locked while the work runs. The previous value, if any, is restored
        // on the main thread in the finally block, even when the runnable throws.
        val oldOrientation = UtilAppRotation.lockOrientation(context)
        WaitingDialog.forRunnable(view.context, false, null) {
            try {
                runnable.run()
            } finally {
                if (oldOrientation != null) {

                    main.runNow { UtilAppRotation.resetOrientation(context, oldOrientation) }
                }
            }
        }
    }

    fun openIntent(intent: Intent) {
        main.runNow {
            synchronized(this) {
                // Launches with no transition and keeps the tag so the callback can be re-attached
                // after a restore.
                launchTag = ActivityLauncherFragment.launchIntent(
                    context,
                    intent,
                    ActivityLauncherFragment.NoTransitionLauncher,
                    ::onActivityResult
                )
            }
        }
    }
}
