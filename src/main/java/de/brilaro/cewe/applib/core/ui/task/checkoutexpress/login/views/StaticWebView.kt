/*
 * Wraps a WebView in a FrameLayout so that a loaded page survives recreation of the hosting view.
 * On save, the current WebView is parked in the shared cachedWebViews map under the UUID in State,
 * and a Bundle holds State and the superclass state. On restore, the new instance looks up that
 * UUID, swaps its own WebView for the parked one and reapplies its client. State also remembers
 * the URI opened by openUriOnce, so the same URI is not loaded twice.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import kotlinx.parcelize.Parcelize
import java.util.HashMap
import java.util.UUID

/**
 * This class can be used instead of the WebView.
 * It provides some enhanced functionality to handle orientation changes.
 */
open class StaticWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var webView: WebView

    /**
     * Keys the parked WebView across save and restore; a new instance gets a fresh random key
     * until restore replaces it.
     */
    private var currentState = State()

    init {
        webView = WebView(context)
        addView(webView)
    }

    val settings: WebSettings
        get() = webView.settings

    /**
     * The setter forwards to the current WebView and throws on null through !!. The field keeps
     * the client so it can be moved onto a swapped-in WebView.
     */
    var webViewClient: WebViewClient? = null
        set(c) {
            webView.webViewClient = c!!
            field = c
        }

    override fun onSaveInstanceState(): Parcelable? {
        // The map is static, so the WebView outlives this instance until a restore or a finishing
        // detach removes it.
        cachedWebViews.put(currentState.webViewKey, webView)

        return Bundle().apply {
            putParcelable("state", currentState)
            putParcelable("super", super.onSaveInstanceState())
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("super"))
        // The whole saved State replaces the fresh one, including openOnceUri, so an earlier
        // openUriOnce call stays suppressed after recreation.
        currentState = state.getParcelable<State>("state")!!
        // reuse the WebView cached on save if it differs from the current one
        val cachedWebView = cachedWebViews.remove(currentState.webViewKey)?.takeIf { it !== webView }

        if (cachedWebView != null) {
            val currentWebView = webView
            val nWebViewClient = webViewClient
            (cachedWebView.parent as? ViewGroup)?.removeView(cachedWebView)
            removeView(currentWebView)
            addView(cachedWebView)
            webView = cachedWebView
            // The client was read before the swap and is set again so that it is installed on the
            // adopted WebView.
            if (nWebViewClient != null) webViewClient = nWebViewClient
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A finishing screen is not recreated, so nothing adopts the parked WebView any more.
        if ((context as? Activity)?.isFinishing == true) cachedWebViews.remove(currentState.webViewKey)
    }

    fun openUriOnce(uri: Uri, clearCookies: Boolean = false) {
        // Only the last URI is remembered, so alternating between two URIs loads each of them
        // every time.
        if(currentState.openOnceUri == uri) return

        currentState.openOnceUri = uri

        if(clearCookies) {
            with(CookieManager.getInstance()) {
                // Loading waits for the cookie-removal callback, so the page starts without the
                // old cookies.
                removeAllCookies {
                    webView.loadUrl(uri.toString())
                }
            }
        } else {
            webView.loadUrl(uri.toString())
        }
    }

    @Parcelize
    data class State(val webViewKey: UUID = UUID.randomUUID(), var openOnceUri: Uri? = null) : Parcelable

    companion object {
        /**
         * Shared by all instances in the process and keyed by State.webViewKey.
         */
        var cachedWebViews: HashMap<UUID, WebView> = HashMap()
    }
}
