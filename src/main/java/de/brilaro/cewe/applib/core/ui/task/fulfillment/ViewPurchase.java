/*
 * Hosts a payment form in a WebView and turns its navigation into an asynchronous result. The
 * constructor reads the configured payment template through Forked.forkRunIgnoreInterrupt and
 * passes it on with main.runLater; that posted step rewrites the form URL, stores it in mUrl and
 * creates the first WebView. The inner client completes the shared mProviderResponse future when
 * navigation reaches the success or failure URL, or fails it on an unknown load error. It also
 * fills mSslInformation with the certificate of each finished page. mWebView stays null until the
 * posted step has run, so reloadBaseURL and isBaseURLLoaded depend on it having happened.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction;
import de.brilaro.cewe.applib.core.ui.views.ErrorHandlingWebViewClient;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.text.Obfuscator;

import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

public class ViewPurchase extends FrameLayout {
    /**
     * Supplies the form URL and the success and failure URL prefixes that handleUri matches
     * against.
     */
    private XTCIFulfillmentProcessor.PurchaseFormPaymentContext mPurchaseContext;
    /**
     * handleUri and onUnknownError read this field at the moment they complete it, so a future
     * swapped in by setNewProviderResponse is the one that receives the result.
     */
    private SettableFuture<ProviderResponse> mProviderResponse;
    private WebView mWebView;
    /**
     * The rewritten base URL, compared by isBaseURLLoaded and by the page callbacks to tell the
     * form page from redirects and popups.
     */
    private String mUrl;
    /**
     * Set from onPageFinished and awaited by onUnknownError before that method reports an error.
     */
    private SettableFuture<SslCertificate> mSslInformation;

    public ViewPurchase(Context context, XTCIFulfillmentProcessor.PurchaseFormPaymentContext purchaseContext, SettableFuture<ProviderResponse> future, SettableFuture<SslCertificate> sslCertificate, Bundle savedState) {
        super(context);
        mPurchaseContext = purchaseContext;
        mProviderResponse = future;
        mSslInformation = sslCertificate;
        // Loading is deferred, so the constructor returns with no child view and mWebView still
        // null; the WebView is built only in the step posted by loadPaymentTemplate.
        Forked.forkRunIgnoreInterrupt(() -> loadPaymentTemplate(savedState));
    }

    private void loadPaymentTemplate(Bundle savedState) throws InterruptedException {
        String paymentTemplate = AbsApplicationCewe.getMConfiguration(getContext()).getPhotoworldConfiguration().getPaymentTemplate();
        // Building and loading the WebView happen in the posted step, after the template string
        // has been read here.
        main.runLater(() -> applyPaymentTemplate(paymentTemplate, savedState));
    }

    private void applyPaymentTemplate(String paymentTemplate, Bundle savedState) {
        String urlWithoutTemplate = mPurchaseContext.getFormData().getFormBasedPaymentURL();
        String urlWithCustomTemplate;
        // A null template or "torviria_default" keeps the URL as given; any other value replaces
        // only the literal "&template=torviria_default" parameter. For example, template "x"
        // turns "...&template=torviria_default" into "...&template=x". A URL without that exact
        // parameter is left unchanged.
        if ((paymentTemplate == null) || paymentTemplate.equals("torviria_default") ) {
            urlWithCustomTemplate = urlWithoutTemplate;
        } else {
            urlWithCustomTemplate = urlWithoutTemplate.replace("&template=torviria_default", "&template=" + paymentTemplate);
        }

        // mUrl must be set before init, which loads it, and before any page callback compares
        // against it.
        mUrl = urlWithCustomTemplate;
        init(savedState);
    }


    /**
     * When the current future is already done, syncLockNew is completed at once with the same
     * value, or with the cause of the failure. Otherwise syncLockNew becomes the future that later
     * navigation completes.
     */
    public void setNewProviderResponse(SettableFuture<ProviderResponse> syncLockNew) {
        if (mProviderResponse.isDone()) {
            //can happen due to race conditions in the background. Prefer current settings.
            try {
                syncLockNew.set(mProviderResponse.get());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                syncLockNew.setException(e.getCause());
            }
        } else {
            mProviderResponse = syncLockNew;
        }
    }


    /**
     * Exposes the same future that onPageFinished fills, so callers can wait for the certificate
     * of a finished page.
     */
    protected ListenableFuture<SslCertificate> getCertificateInfo() {
        return mSslInformation;
    }


    /**
     * The main WebView starts hidden and stays hidden until onPageFinished makes it visible.
     */
    private void init(Bundle savedState) {

        mWebView = createAndAddWebView();
        mWebView.setVisibility(INVISIBLE);
        //A saved bundle is explicitly not restored.
        //Problem: we do not know if the external library (e.g. which is used in
        //the credit card input field) doesn't mess around with event handler connections etc.
        //so let's simply restart the form and let the user enter his/its credit card again.
        mWebView.loadUrl(mUrl);
    }

    /**
     * Builds a WebView with JavaScript, DOM storage and multi-window support, adds it to this
     * layout filling the parent, and returns it. Popups opened by the page come back through
     * onCreateWindow into this same method. Each popup therefore becomes another child of this
     * layout, with its own DlgWebViewClient and the same chrome handling.
     */
    WebView createAndAddWebView() {
        WebView webView = new WebView(getContext());
        webView.setId(99999);//dummy number -> ignore the created id
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new DlgWebViewClient(getContext()));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // Only popup windows are removed; a close request for the main WebView is ignored,
                // so the form itself stays in place.
                if (window != mWebView) {
                    removeView(window);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Hands a fresh WebView to the framework through the transport and sends the
                // message to finish opening the popup; returning true tells the WebView that a
                // window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView newWebView = createAndAddWebView();
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        webView.getSettings().setSavePassword(false);
        // Replaces the placeholder id set above with a generated one, giving every added WebView a
        // distinct id.
        webView.setId(Compat.generateViewId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.alignWithParent = true;
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);//here so that it aligns below our header
        addView(webView, layoutParams);
        return webView;
    }

    public void reloadBaseURL() {
        mWebView.loadUrl(mUrl);
    }

    public boolean isBaseURLLoaded() {
        return mWebView.getUrl().equals(mUrl);
    }

    /**
     * There is one instance per WebView, popups included, so the waiting overlay and first-page
     * flag are tracked per window while the two futures are shared with the outer view.
     */
    private class DlgWebViewClient extends ErrorHandlingWebViewClient {
        boolean mLoadedFirstPage = false;
        View mCurrentWaitingDialog = null;

        public DlgWebViewClient(Context context) {
            super(context);
        }

        /**
         * Returns true when the WebView must not load the URL itself. Success is tested before
         * failure, both by prefix. For example, a success URL ".../ok" also matches ".../ok?id=1",
         * and the response is completed with that full URL.
         */
        protected boolean handleUri(Uri uri) {
            if (uri.toString().startsWith(mPurchaseContext.getFormData().getUrlSuccess())) {
                //Success
                LoggerFactory.getLogger(getClass()).info("payment success");
                Tracking.logAction(new TrackingAction(OrderAction.PAYMENT_SUCCESSFUL.name(), ActionType.LOG_ONLY));
                ProviderResponse response = new ProviderResponse(true, "Payment Successfull", uri.toString());
                mProviderResponse.set(response);
                return true;
            } else if (uri.toString().startsWith(mPurchaseContext.getFormData().getUrlFailure())) {
                LoggerFactory.getLogger(getClass()).info("payment failed");
                ProviderResponse response = new ProviderResponse(false, "Payment Failed", uri.toString());
                mProviderResponse.set(response);
                return true;
            }

            // startsWith("http") covers both http and https, which stay inside the WebView; every
            // other scheme falls through to the intent path.
            if (uri.getScheme().startsWith("http")) {
                return false; // open it internally
            }


            Intent intent;

            try {
                // Non-web schemes are parsed as intent URIs; a parse failure returns false and
                // leaves the URL to the WebView.
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                return false;
            }

            if (intent == null) {
                return true;
            }

            Context context = ViewPurchase.this.getContext();

            // Adding the browsable category, clearing component and selector, and forcing the view
            // action mean only activities that accept browsable view intents can be started, not a
            // component named by the page.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            try {
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);
            } catch (Throwable t) {
                // Any failure to start, including having no matching activity, is only logged, and
                // the URL still counts as handled.
                Log.e(ViewPurchase.class.getSimpleName(), "Unable to start activity.", t);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(Uri.parse(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        protected void onUnknownError(final String url, final String desc, final int code) {
            // The error is reported only after the certificate future has completed, and only if
            // no success or failure result was set first, so an earlier outcome is kept.
            mSslInformation.addCallback(new PostFutureCallback<SslCertificate>() {
                @Override
                public void onFinished() {
                    if (!mProviderResponse.isDone()) {
                        mProviderResponse.setException(new DialogWebsiteFormPayment.UnknownHTTPError(url, desc, code));
                    }
                    super.onFinished();
                }

            });
        }

        @Override
        protected void onCancelDialogBecauseOfError() {

        }

        /**
         * Synchronized and guarded by mCurrentWaitingDialog, so repeated page starts, such as
         * redirects, add at most one waiting overlay.
         */
        protected synchronized void showWaitingDialog() {
            if (mCurrentWaitingDialog != null) {
                return;
            }
            ViewPleaseWait viewPleaseWait = new ViewPleaseWait(ViewPurchase.this.getContext());
            mCurrentWaitingDialog = viewPleaseWait;
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            parms.addRule(RelativeLayout.CENTER_IN_PARENT);
            ViewPurchase.this.addView(viewPleaseWait, parms);
        }

        /**
         * Does nothing when no overlay is shown, so every page finish can call it.
         */
        protected synchronized void releaseWaitingDialog() {
            if (mCurrentWaitingDialog != null) {
                ViewPurchase.this.removeView(mCurrentWaitingDialog);
                mCurrentWaitingDialog = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showWaitingDialog();
            if (url.equals(mUrl)) {
                LoggerFactory.getLogger(getClass()).info("started loading base url");
            } else {
                LoggerFactory.getLogger(getClass()).warn("unkown url {}", Obfuscator.obfuscateString(url));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            releaseWaitingDialog();
            super.onPageFinished(view, url);
            SslCertificate cert = null;
            // Prefers the certificate captured by the base client and falls back to the one the
            // WebView reports for the page.
            if (getFirstCert() != null) {
                cert = new SslCertificate(getFirstCert());
            } else {
                cert = view.getCertificate();
            }
            mSslInformation.set(cert);
            if (!mLoadedFirstPage) {
                mLoadedFirstPage = true;
            }
            // Clearing the background and showing the WebView here reveal the form only after a
            // page has finished loading.
            ViewPurchase.this.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(VISIBLE);
            if (url.equals(mUrl)) {
                LoggerFactory.getLogger(getClass()).info("finished loading base url");
            }
        }
    }
}
