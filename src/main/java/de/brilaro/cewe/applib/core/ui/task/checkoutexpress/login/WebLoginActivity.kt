/*
 * Runs a login flow in a custom browser tab when the flow's redirect URI is the app's own deep
 * link, or in an embedded web view otherwise, and reports a LoginState to the caller. Callers use
 * launchOrAttachListener, which starts the activity through a tagged launcher fragment and turns
 * the result intent into a LoginState. The redirect arrives as intent data in onCreate or
 * onNewIntent, or through the web view's redirect listener. Each of these paths ends in
 * onReceiveRedirectUri. Two flags, one saved across recreation, decide whether coming back to the
 * activity means the tab was abandoned.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.Oauth2AuthorizeWebviewActivityBinding
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.LoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.ActivityWithLoginState
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment
import de.brilaro.cewe.applib.core.utils.UtilDrawable
import de.brilaro.dsError.UtilDSError
import saschpe.android.customtabs.CustomTabsHelper

class WebLoginActivity : AppCompatActivity(), ActivityWithLoginState {

    companion object {
        private const val TAG_WEB_LOGIN_ACTIVITY = "WEB_LOGIN_ACTIVITY"

        private const val EXTRA_LOGIN_FLOW = "LOGIN_FLOW"
        private const val EXTRA_IS_CUSTOM_TAB_STARTED = "CUSTOM_TAB_STARTED"

        private fun redirectUriIsDeepLink(context: Context, redirectUri: Uri): Boolean {
            val deepLinkIdentifier = context.getString(R.string.app_uri_scheme) + "://" +
                    context.getString(R.string.app_uri_host_auth_callback)

            return redirectUri.toString().startsWith(deepLinkIdentifier, ignoreCase = true)
        }

        @JvmStatic
        fun removeFragment(context: Context) {
            ActivityLauncherFragment.remove(context, TAG_WEB_LOGIN_ACTIVITY)
        }

        /**
         * The start intent is built lazily through intentFactory, and the result intent is
         * converted by ActivityWithLoginState.getResult before the caller's listener sees it.
         */
        fun launchOrAttachListener(context: Context, flow: LoginFlow, listener: (LoginState) -> Unit) {
            ActivityLauncherFragment.launchSingleIntent(
                context = context,
                customTag = TAG_WEB_LOGIN_ACTIVITY,
                intentFactory = { makeStartIntent(context, flow) },
                listener = { _, intent -> listener(ActivityWithLoginState.getResult(intent)) }
            )
        }

        internal fun makeStartIntent(context: Context, flow: LoginFlow): Intent {
            return Intent(context.applicationContext, WebLoginActivity::class.java).apply {
                putExtra(EXTRA_LOGIN_FLOW, flow)
            }
        }
    }

    private var mIsCustomTabStarted = false
    private var mComingFromLaunchIntent = false
    private lateinit var mFlow: LoginFlow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes priority over the launch intent, so a recreated activity keeps its
        // flow and tab flag; requireNotNull throws if neither holds a flow.
        mIsCustomTabStarted = savedInstanceState?.getBoolean(EXTRA_IS_CUSTOM_TAB_STARTED) ?: false
        mFlow =
            savedInstanceState?.getParcelable<LoginFlow>(EXTRA_LOGIN_FLOW)
                    ?: requireNotNull(intent.getParcelableExtra<LoginFlow>(EXTRA_LOGIN_FLOW))

        // A launch that already carries a redirect skips building any UI and goes straight to
        // login.
        intent?.data?.also { redirectUri ->
            onReceiveRedirectUri(mFlow, redirectUri)
            return
        }

        // True only on first creation, so after recreation the web view is rebuilt without
        // reloading the authorization URI.
        mComingFromLaunchIntent = savedInstanceState == null

        if (redirectUriIsDeepLink(this, mFlow.redirectUri)) {
            launchChromeCustomTab(mFlow, mComingFromLaunchIntent)
        } else {
            launchWebView(mFlow, mComingFromLaunchIntent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume after launch clears the launch flag below, so only a later resume, such
        // as returning from the tab, can reach the cancel check.
        if (!mComingFromLaunchIntent && mIsCustomTabStarted) {
            // Everything where the intent.data == null
            // and where we already started the CustomTab
            // are either results or cancels, both cases
            // where we just need to finish.
            if (intent?.data == null) {
                finishWithResult(this, LoginState.Canceled)
            }
        }
        mComingFromLaunchIntent = false
    }

    private fun launchChromeCustomTab(flow: LoginFlow, doOpenUri: Boolean) {
        // Stops the tab from being opened twice, for example after recreation restores the flag as
        // true.
        if (mIsCustomTabStarted) return
        mIsCustomTabStarted = true

        val closeDrawable = UtilDrawable.getTintedDrawable(
            this,
            R.drawable.ic_arrow_back_white,
            R.color.actionbar_icon_color
        )

        val intent = CustomTabsIntent.Builder()
            .setToolbarColor(ContextCompat.getColor(this, R.color.cd_main))
            .setShowTitle(true)
            .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.actionbar_text_color))
            .setCloseButtonIcon(closeDrawable.toBitmap())
            .build()

        // Falls back to the embedded web view when no custom tab provider is available
        CustomTabsHelper.openCustomTab(this, intent, flow.authorizationUri, object : CustomTabsHelper.CustomTabFallback {
            override fun openUri(context: Context?, uri: Uri?) {
                // Reset so that onResume does not treat later resumes of the embedded view as a
                // cancelled tab.
                mIsCustomTabStarted = false
                launchWebView(flow, doOpenUri)
            }
        })
    }

    private fun launchWebView(flow: LoginFlow, doOpenUri: Boolean) {
        val binding = Oauth2AuthorizeWebviewActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        binding.webView.redirectUri = flow.redirectUri
        binding.webView.redirectListener = { onReceiveRedirectUri(flow, it) }
        binding.webView.cancelErrorListener = { finishWithResult(this, LoginState.Canceled) }

        // The authorization URI is loaded only on first creation, together with the flow's
        // clearCookies setting.
        if (doOpenUri) {
            binding.webView.openUriOnce(flow.authorizationUri, flow.clearCookies)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets onResume see the redirect data, so a redirect delivered
        // here is not finished as Canceled while login runs.
        setIntent(intent)
        val uri = intent?.data ?: return
        onReceiveRedirectUri(mFlow, uri)
    }

    private fun onReceiveRedirectUri(flow: LoginFlow, redirectUri: Uri) {
        // flow.login runs inside the waiting dialog's runnable, and finishing is posted to the
        // main thread; an interrupt from handleErrorsOrInterrupt ends the flow as Canceled instead
        // of LoggedIn.
        WaitingDialog.forRunnable(this, true, null) {
            try {
                UtilDSError.handleErrorsOrInterrupt(this) { flow.login(this, redirectUri) }
                main.runNow { finishWithResult(this, LoginState.LoggedIn) }
            } catch (ex: InterruptedException) {
                main.runNow { finishWithResult(this, LoginState.Canceled) }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate, so the tab is not reopened and the flow survives
        // recreation.
        outState.putBoolean(EXTRA_IS_CUSTOM_TAB_STARTED, mIsCustomTabStarted)
        outState.putParcelable(EXTRA_LOGIN_FLOW, mFlow)
    }
}
