package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests.TokenRequestByPassword
import de.brilaro.cewe.xtci.model.ClientStrategyException

/**
 * A sign-in in the browser that the order service names as its client's connect strategy: the
 * user signs in at the authorization address and comes back to the redirect address with a code,
 * which is exchanged for a token at the connect target; the order service is then logged in with
 * that token. The client's id and secret come decrypted from Credentials.
 */
abstract class LoginFlow(
    val connectTarget: Uri,
    val redirectUri: Uri,
    val clientId: String,
    val clientSecret: String,
    val clearCookies: Boolean,
) : Parcelable {

    /** The parameters that the flow adds to the authorization address. */
    protected abstract fun authorizationParameters(builder: Uri.Builder)

    val authorizationUri: Uri
        get() = connectTarget.buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirectUri.toString())
            .also { authorizationParameters(it) }
            .build()

    /**
     * Exchanges the code that the redirect address carries for a token and logs the order service
     * in with it.
     */
    fun login(context: Context, redirectUri: Uri) {
        val code = requireNotNull(redirectUri.getQueryParameter("code")) { "the sign-in returned no code: $redirectUri" }
        val token = TokenRequestByPassword.requestToken(
            connectTarget,
            mapOf(
                "grant_type" to "authorization_code",
                "code" to code,
                "redirect_uri" to this.redirectUri.toString(),
                "client_id" to clientId,
                "client_secret" to clientSecret,
            )
        )
        AbsApplicationCewe.getXtciService(context).loginWithToken(null, token)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(connectTarget.toString())
        dest.writeString(redirectUri.toString())
        dest.writeString(clientId)
        dest.writeString(clientSecret)
        dest.writeInt(if (clearCookies) 1 else 0)
    }

    companion object {
        /** The address the browser returns to after signing in. */
        fun redirectUriOf(context: Context): Uri = Uri.parse("${context.packageName}://oauth2redirect")

        /**
         * The first client strategy of the ordering details with that connect strategy, or null.
         */
        fun strategyOf(context: Context, connectStrategy: String): ClientStrategyException? =
            AbsApplicationCewe.getXtciService(context).orderingDetails.content.clientStrategyExceptions
                ?.clientStrategyExceptions
                ?.firstOrNull { it.connectTarget != null && connectStrategy.equals(it.connectStrategy, ignoreCase = true) }

        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginFlow> {
            override fun createFromParcel(source: Parcel): LoginFlow {
                val target = Uri.parse(source.readString())
                val redirect = Uri.parse(source.readString())
                val id = source.readString()!!
                val secret = source.readString()!!
                val clear = source.readInt() != 0
                return if (source.dataAvail() > 0 && source.readInt() == OpenConnectLoginFlow.KIND) {
                    OpenConnectLoginFlow(target, redirect, id, secret, clear)
                } else {
                    OAuth2LoginFlow(target, redirect, id, secret, clear)
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<LoginFlow>(size)
        }
    }
}
