/*
 * Runs the OAuth2 login against Adobe's auth service and keeps dataSource.client in step with it.
 * oauthStart builds the authorization URL. oauthFinish trades the returned code for tokens and
 * installs a fresh client, and oauthUpdateAuthentication does the same from a stored refresh
 * token. Logout drops the client. Suspending service calls are wrapped in runBlocking, and thrown
 * errors come back as DSErr results.
 */
package de.brilaro.adobe.ds

import androidx.core.net.toUri
import de.brilaro.adobe.client.AdobeAuthClient
import de.brilaro.adobe.client.AdobeLightroomClient
import de.brilaro.adobe.ds.util.toDSErrResultOrRethrowInterrupt
import kotlinx.coroutines.runBlocking
import std.None
import std.Result
import std.datasource.DSErr
import std.datasource.abstractions.ds.DSAuthenticationOAuth2
import std.datasource.abstractions.ds.DSLogout
import java.net.URL

class DataSourceAdobeLightroomAuthenticator(private val dataSource: DataSourceAdobeLightroom) : DSAuthenticationOAuth2, DSLogout {
    private val adobeService = AdobeAuthClient()


    override fun oauthStart(client: DSAuthenticationOAuth2.Client): URL {
        // The scope falls back to the default list only when extra has no "scope" entry, while the
        // locale may stay null. A non-String value in either entry throws a ClassCastException
        // here, and it is not caught.
        return URL(adobeService.getAuthUrl(client.id,client.redirectURL.toString(),client.extra["locale"] as String?, (client.extra["scope"] as String?) ?: "AdobeID,openid,lr_partner_apis,lr_partner_rendition_apis"))
    }

    override fun oauthFinish(client: DSAuthenticationOAuth2.Client, redirectURL: URL): Result<DSAuthenticationOAuth2.Token, DSErr> {
        // A redirect without a "code" query parameter makes requireNotNull throw an
        // IllegalArgumentException, which the catch below turns into an error result.
        try {


            // Extrahieren des "code"-Parameters
            val code = requireNotNull(redirectURL.toString().toUri().getQueryParameter("code"))


            // runBlocking holds the calling thread until the code exchange with Adobe returns.
            val s = runBlocking {
                adobeService.submitAuthorizationCode(
                    client.id,
                    client.secret,
                    client.redirectURL.toString(),
                    code
                )
            }





            // Installing the client happens before the token is returned, so queries can run as
            // soon as the login succeeds.
            dataSource.client = AdobeLightroomClient(client.id, s.access_token)


            // The refresh token is carried in the token's extra map under "refresh_token", which
            // is exactly the key oauthUpdateAuthentication reads back.
            return Result.ok(
                DSAuthenticationOAuth2.Token(
                    s.access_token,
                    s.token_type,
                    mapOf<String, String>(
                        "refresh_token" to s.refresh_token,
                    )
                )
            )
        } catch (ex: Throwable) {
            return ex.toDSErrResultOrRethrowInterrupt()
        }

    }

    override fun oauthUpdateAuthentication(client: DSAuthenticationOAuth2.Client, token: DSAuthenticationOAuth2.Token, doTestAccess: Boolean): Result<None, DSErr> {
        try {

            // A stored token without "refresh_token" fails the !! with a NullPointerException,
            // which is caught and reported like any other failure.
            val s = runBlocking {
                adobeService.submitRefreshToken(
                    client.id,
                    client.secret,
                    client.redirectURL.toString(),
                    token.extra["refresh_token"]!! as String
                )
            }




            dataSource.client = AdobeLightroomClient(client.id, s.access_token)

            // The health result is discarded, so access counts as failed only if health() throws.
            if(doTestAccess) {
                runBlocking {
                    dataSource.client?.health()
                }
            }
            return Result.ok(None.NIL)
        } catch (ex: Throwable) {
            return ex.toDSErrResultOrRethrowInterrupt()
        }
    }

    override fun logout(): Result<None, DSErr> {
        dataSource.client = null
        return Result.none()
    }
}
