/*
 * Sets up the Adobe Mobile SDK and forwards analytics actions and states to it. Construction sets
 * the application, registers the extensions and starts the core with the app id from resources.
 * Any throwable there is printed and swallowed, so the lifecycle callbacks are still registered.
 * The shared AdobeLifecycleCallbacks object starts a lifecycle session on each activity resume and
 * pauses it on each activity pause.
 */
package de.brilaro.cewe.applib.core.analytics

import android.app.Activity
import android.app.Application
import android.content.Context

import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.events.Action
import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.utils.LifecycleCallbacksBase

import java.util.concurrent.TimeUnit

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AdobeTracking(val application: Application) {
    val logger: Logger by lazy {
        LoggerFactory.getLogger("${javaClass.name}")
    }
    init {
        try {
                logger.info("InitAdobeTracking1 ${MobileCore.getApplication()}")
                MobileCore.setApplication(application)
                logger.info("InitAdobeTracking2 ${MobileCore.getApplication()} ${android.os.Process.myPid()}")

                MobileCore.setLogLevel(LoggingMode.ERROR)

                Analytics.registerExtension()
                Identity.registerExtension()
                Lifecycle.registerExtension()
                Signal.registerExtension()
                Assurance.registerExtension()

                // Configuration runs in the start callback, after all extensions above are
                // registered.
                MobileCore.start {
                    MobileCore.configureWithAppID(application.getString(R.string.adobe_tracking_app_key))
                }
        } catch(e:Throwable){
            e.printStackTrace()
        }

        // This sits outside the try, so it runs even if SDK setup failed. Each AdobeTracking
        // instance adds the same callbacks object again.
        application.registerActivityLifecycleCallbacks(AdobeLifecycleCallbacks)
    }

    /**
     * Writes the current time, truncated to whole seconds, as PauseDate into the
     * AdobeMobile_Lifecycle preferences file. For example, 1500 ms is stored as 1. commit is
     * synchronous, so the value is written before this returns.
     */
    fun pauseAndRetainSessionForAppRestart() {

        //	This is the internal format of the start and pause date.
        val currentDateSec: Long
        var seconds = System.currentTimeMillis();
        //the internal timestamp used for pausing is in seconds
        currentDateSec = TimeUnit.MILLISECONDS.toSeconds(seconds);
        val sharedPreferences = application.getSharedPreferences("AdobeMobile_Lifecycle", Context.MODE_PRIVATE);

        val editor = sharedPreferences.edit();
        editor.putLong("PauseDate", currentDateSec);
        editor.commit();
    }

    fun trackAction(action: Action.Enriched) {
        // The enriched action itself serves as the context-data map sent with its name.
        MobileCore.trackAction(action.name, action)
    }

    fun trackState(state: State.Enriched) {
        // The enriched state is likewise passed as its own context data.
        MobileCore.trackState(state.name, state)
    }

    object AdobeLifecycleCallbacks :
        LifecycleCallbacksBase() {
        override fun onActivityResumed(activity: Activity) {
            MobileCore.lifecycleStart(null);
        }

        override fun onActivityPaused(activity: Activity) {
            MobileCore.lifecyclePause();
        }
    }
}
