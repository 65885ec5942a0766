/*
 * Runs the checkout login while a waiting dialog is shown. It first tries a silent auto-login. If
 * that is off or fails, it opens a web login built from the ordering details, or the native login
 * screen if no web flow can be built. Results from the web and native screens pass through
 * trackEvent before they reach the caller's callback. Any Throwable that leaves the error handling
 * ends as Canceled.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login

import android.content.Context
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.AppsFlyerEvent
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.OAuth2LoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.OpenConnectLoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.UtilAuthXtci
import de.brilaro.dsError.UtilDSError

object LoginController {

    /**
     * Only LoggedIn and RegisteredAndLoggedIn are tracked, each as a log-only action plus an
     * AppsFlyer event; every other state, such as Canceled, is ignored.
     */
    private fun trackEvent(state: LoginState) {
        when (state) {
            LoginState.LoggedIn -> {
                Tracking.logAction(TrackingAction(OrderAction.LOGIN_SUCCESSFUL.name, ActionType.LOG_ONLY))
                Tracking.trackAppsFlyerEvent(AppsFlyerEvent.LoginSuccessful)
            }

            LoginState.RegisteredAndLoggedIn -> {
                Tracking.logAction(TrackingAction(OrderAction.REGISTRATION_SUCCESSFULL.name, ActionType.LOG_ONLY))
                Tracking.trackAppsFlyerEvent(AppsFlyerEvent.RegistrationSuccessful)
            }

            else -> { }

        }
    }


    @JvmStatic
    fun launchOrAttachListener(
        context: Context,
        tryAutoLogin: Boolean = true,
        onLoginResult: (LoginState) -> Unit,
    ) {
        // run the login attempt while a waiting dialog is shown
        WaitingDialog.forRunnable(context, true, null) {
            try {
                UtilDSError.handleErrors<Throwable>(context) {
                    if (tryAutoLogin) {
                        // On a successful auto-login, pending launcher fragments for both login
                        // screens are removed and LoggedIn is posted to the main thread; this path
                        // does not go through trackEvent.
                        if (UtilAuthXtci.tryAutoLogin(context)) {
                            UserLoginActivity.removeFragment(context)
                            WebLoginActivity.removeFragment(context)
                            main.runLater { onLoginResult(LoginState.LoggedIn) }
                            return@handleErrors
                        }
                    }

                    // OAuth2 is preferred, and OpenConnect is tried only when the OAuth2 flow
                    // cannot be created; both factories receive the inverse of tryAutoLogin.
                    val loginFlow =
                        OAuth2LoginFlow.tryCreateFromOrderingDetails(
                            context,
                            !tryAutoLogin
                        ) ?: OpenConnectLoginFlow.tryCreateFromOrderingDetails(
                            context,
                            !tryAutoLogin
                        )
                    // intercept loginResults and perform event tracking
                    val finalOnLoginResult: (LoginState) -> Unit = {
                        trackEvent(it)

                        onLoginResult(it)
                    }

                    // When neither factory yields a web flow, the native login activity is used
                    // instead.
                    if (loginFlow != null) {
                        WebLoginActivity.launchOrAttachListener(context, loginFlow, finalOnLoginResult)
                    } else {
                        UserLoginActivity.launchOrAttachListener(context, finalOnLoginResult)
                    }
                }
            } catch (e: Throwable) {
                // Errors not absorbed by handleErrors become a Canceled result, so the caller
                // still gets an answer.
                onLoginResult(LoginState.Canceled)
            }
        }
    }

    /**
     * Overload for Java callers, which cannot use the default argument; it always tries auto-login
     * first.
     */
    @JvmStatic
    fun launchOrAttachListener(
        context: Context,
        onLoginResult: (LoginState) -> Unit,
    ) {
        launchOrAttachListener(context, true, onLoginResult)
    }

}
