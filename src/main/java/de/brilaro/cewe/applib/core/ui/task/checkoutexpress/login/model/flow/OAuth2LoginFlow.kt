package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow

import android.content.Context
import android.net.Uri
import android.os.Parcel
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials
import de.brilaro.cewe.xtci.model.ClientStrategyException

/**
 * The OAuth 2 sign-in (authorization code) of a client whose connect strategy is "oauth2".
 */
class OAuth2LoginFlow(connectTarget: Uri, redirectUri: Uri, clientId: String, clientSecret: String, clearCookies: Boolean) :
    LoginFlow(connectTarget, redirectUri, clientId, clientSecret, clearCookies) {

    override fun authorizationParameters(builder: Uri.Builder) {
        if (clearCookies) builder.appendQueryParameter("prompt", "login")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(KIND)
    }

    companion object {
        const val KIND = 1

        /**
         * The flow of the client's "oauth2" strategy, or null if the order service names none;
         * forceLogin asks the sign-in page for the login form even with a session.
         */
        @JvmStatic
        fun tryCreateFromOrderingDetails(context: Context, forceLogin: Boolean): LoginFlow? {
            val cse = LoginFlow.strategyOf(context, "oauth2") ?: return null
            return OAuth2LoginFlow(Uri.parse(cse.connectTarget), LoginFlow.redirectUriOf(context),
                Credentials.decrypt(cse.appId), Credentials.decrypt(cse.appSec), forceLogin)
        }

        /**
         * The strategy of the test client with discounts; none is known to this build.
         */
        @JvmStatic
        fun getTestClientStrategyException(): ClientStrategyException? = null
    }
}
