/*
 * Initializes the AppsFlyer SDK and captures deep-link data for callers that wait on it. The
 * conversion listener parses incoming attribution into linkData and signals dataReceived on its
 * success and failure paths, so a waiter in await is released once any callback fires. reset
 * clears both before a new wait. await returns whatever linkData then holds, which may be null.
 */
package de.brilaro.cewe.applib.core.analytics

import android.app.Application

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.events.AppsFlyerEvent
import de.brilaro.cewe.applib.core.analytics.events.action.AppsFlyerDeferredDeeplinkReceivedAction
import de.brilaro.cewe.applib.core.analytics.events.data.AppsFlyerData
import de.brilaro.core.concurrent.SimpleCondition

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AppsFlyer(val application:Application) {
    val logger: Logger by lazy {
        LoggerFactory.getLogger(javaClass.name)
    }

    private var linkData : AppsFlyerData?=null
    /**
     * Signalled by every listener callback; await blocks on it.
     */
    private val dataReceived = SimpleCondition()
    init {

        val conversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionDataMap: MutableMap<String, Any>) {
                // Only first-launch conversion data is parsed and tracked. On later launches the
                // condition is signalled and linkData is left unchanged.
                if (AppsFlyerData.isConversionDataFirstLaunch(conversionDataMap)) {
                    try {
                        // If parsing yields null, linkData becomes null and no action is tracked.
                        linkData = AppsFlyerData.fromConversionDataOrNull(conversionDataMap)?.also {
                            Tracking.trackAction(AppsFlyerDeferredDeeplinkReceivedAction(it))
                        }

                    } catch (e: Throwable) {
                        logger.error("onConversionDataSuccess", e)
                    }finally {
                        // Placed in finally so a waiter is released even when parsing or tracking
                        // throws.
                        dataReceived.signal()
                    }


                } else {
                    dataReceived.signal()
                }
            }

            override fun onConversionDataFail(errorMessage: String?) {
                dataReceived.signal()
                logger.error(errorMessage.toString())
            }

            override fun onAppOpenAttribution(conversionDataMap: MutableMap<String, String>?) {
                try{
                    // Replaces linkData with the parsed data, or with null. A parse failure is
                    // logged, and the condition is still signalled below.
                    linkData = AppsFlyerData.fromConversionDataOrNull(conversionDataMap)
                }catch (e:Throwable){
                    logger.error("onAppOpenAttribution", e)
                }
                dataReceived.signal()
            }

            override fun onAttributionFailure(errorMessage: String?) {
                dataReceived.signal()
                logger.error(errorMessage.toString())
            }
        }

            AppsFlyerLib.getInstance().setDebugLog(false)
            AppsFlyerLib.getInstance()
                .init(
                    application.getString(R.string.appsflyer_key),
                    conversionListener,
                    application
                )
            // The listener is passed to init before start, so callbacks triggered by start reach
            // it.
            AppsFlyerLib.getInstance().start(application)

    }

    /**
     * Clears linkData and resets dataReceived so earlier data is not returned by a later await.
     */
    fun reset(){
        linkData = null
        dataReceived.reset()
    }

    /**
     * Waits up to [timeout] milliseconds for attribution data and returns the last received link data.
     */
    @JvmOverloads
    @Throws(InterruptedException::class)
    fun await(timeout:Long = 3000L) : AppsFlyerData?{

        // The wait's outcome is ignored. After a timeout this still returns the current linkData,
        // possibly null.
        dataReceived.await(timeout)
        return linkData
    }

    fun trackEvent(event: AppsFlyerEvent){
        // event.type is the event name, and the event itself is passed as the value map.
        AppsFlyerLib.getInstance().logEvent(application, event.type, event);
    }
}
