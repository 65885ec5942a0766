/*
 * Watches a StaticWebView's navigations for a configured redirect URI. Both
 * shouldOverrideUrlLoading overloads route into handleUri. When the target starts with
 * redirectUri, handleUri passes the URI to redirectListener and stops the WebView from loading it;
 * otherwise loading proceeds as normal. A dialog cancelled because of an error is reported through
 * cancelErrorListener.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import de.brilaro.cewe.applib.core.ui.views.ErrorHandlingWebViewClient

class RedirectStaticWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StaticWebView(context, attrs, defStyleAttr) {

    /**
     * While this is null nothing is intercepted and every URL loads normally.
     */
    var redirectUri: Uri? = null
    var redirectListener: ((Uri) -> Unit)? = null
    var cancelErrorListener: (() -> Unit)? = null

    init {
        // A fixed mobile user agent is sent instead of the WebView default.
        settings.userAgentString = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19"
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        webViewClient = object : ErrorHandlingWebViewClient(context) {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    val uri: Uri? = url?.let { Uri.parse(it) }
                    return handleUri(uri)
                }

            fun handleUri(uri: Uri?): Boolean {
                val u = uri?.toString() ?: return false
                val ru = redirectUri?.toString() ?: return false
                return if (u.startsWith(ru)) {
                    // The URL is consumed even when no listener is set, so the WebView never
                    // navigates to it.
                    redirectListener?.invoke(uri)

                    // Returning true means that we handled the url, WebView should not handle anything itself
                    true
                } else
                    false
            }

            // Newer platform levels call this overload and older ones the String overload, so both
            // paths share handleUri.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return handleUri(request?.url)
            }

            override fun onCancelDialogBecauseOfError() {
                cancelErrorListener?.invoke()
            }
        }
    }
}
