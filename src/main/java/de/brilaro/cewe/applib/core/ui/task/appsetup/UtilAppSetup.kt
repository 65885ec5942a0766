package de.brilaro.cewe.applib.core.ui.task.appsetup

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.analytics.events.state.LoadingScreenState
import de.brilaro.cewe.applib.core.analytics.events.state.RetailPartnerSelectionLoadingScreen
import de.brilaro.cewe.applib.core.analytics.events.state.RetailPartnerSelectionState
import de.brilaro.cewe.applib.core.modules.CWMSetup
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.core.i18n.CountryCode
import java.util.Locale

object UtilAppSetup {

    /**
     * Worker threads for this object are grouped under the topmost thread group, named after this
     * class.
     */
    private val threads = ThreadGroup(ThreadUtils.getUppermostThreadGroup(), UtilAppSetup::class.java.name)

    // save the loading screen processing extra, so we can avoid that this interrupts itself
    private var loadingScreenThread: Thread? = null

    private fun isSetupComplete(): Boolean {
        // A missing or non "true" value reads as false, so setup counts as incomplete until the
        // flag is written.
        return SharedPreferencesConfig.getInstance().getEntry("SETUP_COMPLETE_FLAG").value.toBoolean()
    }

    /**
     * Determine the current visible loading screen from the previously tracked state.
     * There can either only be:
     *  - LoadingScreen
     *  -  RetailPartnerSelectionLoadingScreen
     *
     *  If the Tracking does not currently deliver an expected result, we just return null.
     */
    private fun getCurrentLoadingScreenState(): State? {
        // if we are still not setup, we should track the LoadingScreen State
        if (!isSetupComplete()) {
            return LoadingScreenState
        }

        // once setup is complete, derive the loading screen from the previously tracked state
        val currentState = Tracking.currentState
        return when (currentState) {
            // No tracked state yet is treated like the plain loading screen.
            null, is LoadingScreenState -> {
                LoadingScreenState
            }

            is RetailPartnerSelectionState, is RetailPartnerSelectionLoadingScreen -> {
                RetailPartnerSelectionLoadingScreen
            }

            else -> {
                null
            }
        }
    }

    @JvmStatic
    fun trackCurrentLoadingScreenState() {
        // Passing the previous thread lets switchThread replace a still running lookup instead of
        // stacking a second one; the result is kept so the next call can do the same.
        loadingScreenThread = ThreadUtils.switchThread(threads, loadingScreenThread) {
            // When the tracked state is neither a loading screen nor a retail partner state,
            // nothing is tracked.
            val currentLoadingScreenState = this.getCurrentLoadingScreenState() ?: return@switchThread

            Tracking.trackState(currentLoadingScreenState)
        }
    }

    @JvmStatic
    fun retailPartnerSelectionSetupComplete(
        controller: UIController<*>,
        locale: Locale,
        selectedKeyAccount: Int,
    ) {
        // Setup finishing runs off the main thread; only the navigation to the wait screen is
        // posted back to main.
        Forked.forkRunIgnoreInterrupt {
            CWMSetup.finishSetup(
                controller.context,
                controller.cewe,
                selectedKeyAccount,
                null,
                CountryCode.getByCode(locale.country)
            )
            // The cast assumes the pending module under CWMSetup.ID is a CWMSetup and throws
            // otherwise.
            val module = controller.cewe.getPendingModule(CWMSetup.ID) as CWMSetup
            module.setupFinished()

            // Navigation has to happen on the main thread, after setupFinished has run.
            main.runNow { controller.setGoingForward { UIS_Wait(controller) } }
        }
    }

}
