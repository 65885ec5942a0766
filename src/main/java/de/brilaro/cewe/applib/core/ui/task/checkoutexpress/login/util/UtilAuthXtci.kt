/*
 * Logs a user into the XTCI service, either with OAuth2 tokens or with remembered credentials.
 * getClientStrategyExceptionWithConnectTarget picks a client strategy whose connectTarget is set.
 * Its fields feed getAccessTokenResponseByPasswordAuth, which returns the raw JSON token response,
 * and loginWithToken hands that response to the service. tryAutoLogin works on its own, with the
 * login and password remembered on the cart owner.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util

import android.content.Context
import android.net.Uri
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.OAuth2LoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests.TokenRequestByPassword
import de.brilaro.cewe.xtci.model.ClientStrategyException
import de.brilaro.cewe.xtci.model.User
import de.brilaro.core.concurrent.Interrupt
import std.datasource.DSErr

object UtilAuthXtci {

    /**
     * Global switch: when true, the test strategy from OAuth2LoginFlow replaces the one read from
     * ordering details.
     */
    var USE_TEST_C_DISCOUNT_CLIENT = false

    /**
     * The first entry with a non-null connectTarget wins; a missing strategy list or no such entry
     * gives null.
     */
    @JvmStatic
    fun getClientStrategyExceptionWithConnectTarget(context: Context) =
        if (USE_TEST_C_DISCOUNT_CLIENT) OAuth2LoginFlow.getTestClientStrategyException()
        else AbsApplicationCewe.getXtciService(context).orderingDetails.content.clientStrategyExceptions?.clientStrategyExceptions?.firstOrNull { it.connectTarget != null }

    /**
     * connectTarget becomes the redirect URI, and appId and appSec pass through
     * Credentials.decrypt before the request runs; nothing here catches its errors, so they reach
     * the caller.
     */
    @JvmStatic
    fun getAccessTokenResponseByPasswordAuth(
            cse: ClientStrategyException,
            user: User
    ): String =
            TokenRequestByPassword(
                    redirectUri = Uri.parse(cse.connectTarget),
                    clientID = Credentials.decrypt(cse.appId),
                    clientSecret = Credentials.decrypt(cse.appSec),
                    username = user.login.value,
                    password = user.pwd.value
            ).getJSONTokenResponse()

    fun loginWithToken(
            context: Context,
            tokenResponse: String
    ) {
        val xtciService = AbsApplicationCewe.getXtciService(context)
        xtciService.loginWithToken(null, tokenResponse)
        // Validity is checked after the call; on failure the session is logged out before an
        // OAuth2Exception built from an AuthenticationDenied error is thrown.
        if (!xtciService.isSessionValid) {
            xtciService.logout()
            throw OAuth2Exception.fromDSErr(DSErr(DSErr.DSErrType.AuthenticationDenied, "Could not login user on XTCI by token"))
        }
    }

    @JvmStatic
    fun tryAutoLogin(
            context: Context
    ): Boolean {
        val xtci = AbsApplicationCewe.getMXtciService(context).xtci
        // An existing login returns early without reading the remembered credentials.
        if (xtci.isLoggedIn) return true
        val cartOwner = AbsApplicationCewe.getMCart(context)
        // True only when a remembered login and password both exist and login does not throw; a
        // missing value gives false.
        return cartOwner.rememberedLogin
                ?.let { login ->
                    cartOwner.rememberedPassword
                            ?.let { password ->
                                try {
                                    xtci.login(login, password)
                                } catch (ex: Throwable) {
                                    // If Interrupt.rethrow returns, the failure is swallowed and
                                    // false is returned.
                                    Interrupt.rethrow(ex)
                                    return@let false
                                }
                                return@let true
                            }
                            ?: return@let false
                }
                ?: false
    }
}
