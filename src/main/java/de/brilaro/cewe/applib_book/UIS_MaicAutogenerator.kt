/*
 * Hosts the automatic photobook generator for one event id: setMaicEvent stores the id, which
 * onSaveInstanceState keeps for restore, and starts the view. The view's two callbacks, wired in
 * init, either make the book the working project and open its overview, or log the failure and
 * show an error overlay that goes back on dismiss.
 */
package de.brilaro.cewe.applib_book

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.lifecycle.UIStates
import de.brilaro.android.core.utils.UtilBundle
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.AbsActivityCewe
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.AbsUIS
import de.brilaro.cewe.applib_book.overview.UIS_PhotobookOverview
import de.brilaro.cewe.applib_book.views.ViewMaicPhotobookGenerator
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.log.Log

class UIS_MaicAutogenerator @Keep constructor(controller: UIController<AppCompatActivity>) :
    AbsUIS<UIController<AppCompatActivity>, AbsActivityCewe<AbsApplicationCewe>>(
        controller,
        UIS_MaicAutogenerator::class.java.name
) {

    var maicEventId: String? = null
    var view: ViewMaicPhotobookGenerator

    init {
        setBackgroundColor(Color.WHITE, false)

        val builder = actionbarConfigurator.clear()
            .setTitle(R.string.cfb_creator_progress_title)
            .setHierarchyUpAction { dispatchBackButtonClick() }
        builder.apply()


        view = ViewMaicPhotobookGenerator(context)
        // The callbacks are wired before addView and before the restoring constructor can call
        // setMaicEvent, so a run started from that call reports to this state.
        view.onGenerationComplete = ::onGenerationComplete
        view.onGenerationFailed = ::onGenerationFailed
        addView(view)
    }

    @Keep
    constructor(
        controller: UIController<AppCompatActivity>,
        state: Bundle?
    ) : this(controller) {
        // A null bundle throws here; a bundle without the key leaves the generator idle.
        val maicEventId = state!!.getString("maicEventId")
        if (maicEventId != null) {
            setMaicEvent(maicEventId)
        }
    }

    /**
     * Stores null when no event was set, which the restoring constructor then skips.
     */
    override fun onSaveInstanceState(): Bundle {
        return UtilBundle.BundleBuilder(null).putString("maicEventId", maicEventId).bundle
    }

    fun setMaicEvent(maicEventId: String) {
        this.maicEventId = maicEventId
        view.runAutogenerator(maicEventId)
    }

    private fun onGenerationFailed(t: Throwable) {
        Log.e(UIS_MaicAutogenerator::class.java, "failed to auto-generate book", t)
        // Interrupts are still logged, but they are neither tracked nor shown to the user.
        if (Interrupt.isInterrupt(t)) {
            return
        }
        Tracking.logAction(TrackingAction("MAIC_photobook_tap_tap_wow_failed", ActionType.LOG_ONLY))

        main.runNow {
            val failureOverlay = GenerationErrorOverlay(context)
            // Dismissing the overlay leaves this state by going backward.
            failureOverlay.setOnDismissListener(DialogInterface.OnDismissListener { controller.goBackward() })
            failureOverlay.show()
        }
    }

    fun onGenerationComplete(book: CWProjectBook) {
        // The book becomes the working project before the overview for its id is created.
        AbsApplicationCewe.setWorkingProject(context, book)
        setIsBackStackNode(false)
        UIStates.setGoingForward(controller) {
            UIS_PhotobookOverview(controller, book.id, true)
        }
    }

    override fun dispatchBackButtonClick(): Boolean {
        // Back is always consumed here and routed to the prior state.
        goBackToPriorUIState()

        return true
    }
}
