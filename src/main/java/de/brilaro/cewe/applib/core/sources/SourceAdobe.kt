/*
 * Connects the source manager to an Adobe Lightroom data source through an OAuth2 login and limits
 * it to images. The constructor stores the context and API resource. getClient later reads them to
 * build the OAuth2 client from the decrypted key and secret, a redirect URL and extra request
 * parameters. logoutInternal hands the current data source to Common.onSourceLogout before the
 * base logout runs.
 */
package de.brilaro.cewe.applib.core.sources

import android.content.Context
import android.view.View

import de.brilaro.adobe.ds.DataSourceAdobeLightroom
import de.brilaro.android.sourcemanager.BaseViewSettings
import de.brilaro.android.sourcemanager.ContextProvider
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.OAuth2Source
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials
import de.brilaro.cewe.xtci.model.ServiceApiResource

import java.net.MalformedURLException
import java.net.URL
import java.util.TreeMap

import std.None
import std.Panic
import std.Result
import std.datasource.DSErr
import std.datasource.abstractions.dao.DTMimeType
import std.datasource.abstractions.ds.DSAuthenticationOAuth2

class SourceAdobe : OAuth2Source<DataSourceAdobeLightroom> {

    private val appContext: Context
    private val apiResource: ServiceApiResource

    constructor(
        appContext: Context,
        apiResource: ServiceApiResource
    ) : super("adobe_lightroom", R.string.vfs_adobe, R.drawable.ico_adobe_creative_cloud,
            R.string.vfs_adobe_description) {

        this.appContext = appContext
        this.apiResource = apiResource
        // Only entries matching the image MIME type pass this filter.
        setFilterMimeType(DTMimeType.MimeType.Filter.`is`(DTMimeType.MimeType.Image))
    }

    override fun getId(): String {
        // This is the companion constant, not the "adobe_lightroom" key passed to the base
        // constructor.
        return ID
    }

    override fun getSettingsView(context: ContextProvider, settingsOwner: ISourceManager.SettingsOwner): View {
        return BaseViewSettings(context, this, settingsOwner)
    }

    override fun getClient(flow: DSAuthenticationOAuth2.AuthorizationFlow): DSAuthenticationOAuth2.Client {
        try {

            // extra parameters forwarded with the authorization request
            val forwardMap = TreeMap<String, String>()
            // All requested scopes go as one comma-separated value.
            forwardMap.put("scope", "AdobeID,openid,lr_partner_apis,lr_partner_rendition_apis")
            // The locale comes from the app's CWM resource factory, turned into a string.
            val currentLocale = AbsApplicationCewe.getCWMResources(appContext).factory.locale.toString()
            forwardMap.put("locale", currentLocale)

            // Key and secret are decrypted on every call; a null specialUri falls back to
            // DEFAULT_REDIRECT_URI.
            return DSAuthenticationOAuth2.Client(flow,
                    Credentials.decrypt(apiResource.apiKey),
                    Credentials.decrypt(apiResource.apiSecret),
                    URL(apiResource.specialUri ?: DEFAULT_REDIRECT_URI),
                    forwardMap
            )
        } catch (e: MalformedURLException) {
            // Both caught exceptions are rethrown wrapped in Panic, so this method reports no
            // checked error to callers.
            throw Panic(e)
        } catch (e: InterruptedException) {
            throw Panic(e)
        }
    }

    override fun hasMetaDataAPI(): Boolean {
        return true
    }

    override fun logoutInternal(cp: ContextProvider): Result<None, DSErr> {
        // Shared logout handling runs on the data source before the base logout result is
        // returned.
        Common.onSourceLogout(cp, dataSource)
        return super.logoutInternal(cp)
    }

    override fun createDataSource(): DataSourceAdobeLightroom {
        return DataSourceAdobeLightroom()
    }

    override fun getPreferredLocation(): Int {
        return 10
    }

    override fun isIconForbiddenToBeColored(): Boolean {
        return true
    }

    companion object {
        const val ID = "SourceAdobe"
        /**
         * Used only when the API resource has no specialUri.
         */
        private const val DEFAULT_REDIRECT_URI = "https://www.photo-portal.example/mobile-adobe-auth"
    }
}
