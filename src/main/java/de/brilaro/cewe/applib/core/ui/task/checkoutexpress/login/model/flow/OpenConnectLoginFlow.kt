/*
 * Builds the OpenID Connect browser sign-in from the order service's "openconnect" client
 * strategy. Its authorization address always gets the openid scope, and a login prompt when
 * clearCookies is set. When parceled, it writes KIND 2 after the shared fields, so
 * LoginFlow.CREATOR rebuilds this class and not the OAuth 2 one, whose KIND is 1.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow

import android.content.Context
import android.net.Uri
import android.os.Parcel
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials

/**
 * The OpenID Connect sign-in of a client whose connect strategy is "openconnect".
 */
class OpenConnectLoginFlow(connectTarget: Uri, redirectUri: Uri, clientId: String, clientSecret: String, clearCookies: Boolean) :
    LoginFlow(connectTarget, redirectUri, clientId, clientSecret, clearCookies) {

    override fun authorizationParameters(builder: Uri.Builder) {
        builder.appendQueryParameter("scope", "openid")
        if (clearCookies) builder.appendQueryParameter("prompt", "login")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(KIND)
    }

    companion object {
        const val KIND = 2

        @JvmStatic
        fun tryCreateFromOrderingDetails(context: Context, forceLogin: Boolean): LoginFlow? {
            // Returns null unless a strategy with a connect target has this name (case ignored).
            val cse = LoginFlow.strategyOf(context, "openconnect") ?: return null
            return OpenConnectLoginFlow(Uri.parse(cse.connectTarget), LoginFlow.redirectUriOf(context),
                Credentials.decrypt(cse.appId), Credentials.decrypt(cse.appSec), forceLogin)
        }
    }
}
