/*
 * Shows a full-screen dialog whose WebView loads a form-based payment page and reports the result
 * through a caller-supplied ProviderResponse future. The constructor builds the page URL,
 * substituting the configured payment template. onCreate builds a toolbar and the main WebView.
 * The inner client completes the future when a started URL begins with the success or failure URL.
 * Each finished page offers its certificate to an SSL future, which either enables the toolbar's
 * certificate item or fails the payment, and which also gates the reporting of unknown HTTP
 * errors. Popup windows the page opens become further WebViews stacked in the same layout, and
 * Back works on the topmost one before closing the dialog.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.views.ErrorHandlingWebViewClient;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.text.Obfuscator;

import java.security.cert.CertificateException;
import java.util.Collection;

import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.DTDisplayName;

public class DialogWebsiteFormPayment extends Dialog {

    /**
     * The main WebView loading mUrl; popups are told apart from it by identity in onCloseWindow
     * and onBackPressed.
     */
    private WebView mWebView;
    /**
     * Root layout holding the toolbar, every WebView in creation order and the waiting view;
     * getTopWebView relies on that child order.
     */
    private RelativeLayout mContent;
    /**
     * Completed by a success or failure URL, by a missing certificate, or by an unknown HTTP
     * error; only the error path first checks isDone.
     */
    private SettableFuture<ProviderResponse> mProviderResponse;
    private UIController mController;

    /**
     * The url where to proceed the payment.
     */
    private final String mUrl;
    /**
     * Supplies the form URLs, the 0-based declaration number, the declaration count and the
     * optional amount for the title.
     */
    private XTCIFulfillmentProcessor.PurchaseFormPaymentContext mPurchaseContext;
    /**
     * Set from onPageFinished; onCreate's callback and onUnknownError both wait on it.
     */
    private SettableFuture<SslCertificate> mSslInformation;

    /**
     * The wrapper is created with theme 0, and themeRes is applied afterwards through setTheme.
     */
    static ContextThemeWrapper wrapContext(Context context, int themeRes) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, 0);
        wrapper.setTheme(themeRes);
        return wrapper;
    }

    /**
     * Exposed as a ListenableFuture so that onCreate can only attach callbacks, while only the
     * client sets the value.
     */
    private ListenableFuture<SslCertificate> getCertificateInfo() {
        return mSslInformation;
    }

    public DialogWebsiteFormPayment(Context context,
                                    XTCIFulfillmentProcessor.PurchaseFormPaymentContext purchaseContext,
                                    SettableFuture<ProviderResponse> providerResponse) {
        super(context, R.style.AppTheme_FullscreenDialogTheme);
        mController = UIController.getInstance(context);

        // Logged once for each constructed dialog, before any page loads.
        Tracking.logAction(new TrackingAction(OrderAction.PAYMENT_STARTED.name(), ActionType.LOG_ONLY));


        mPurchaseContext = purchaseContext;
        mProviderResponse = providerResponse;
        mSslInformation = SettableFuture.create();

        // The template parameter is only swapped when the URL contains the exact text
        // "&template=torviria_default". A URL without it, or one with it as the first query
        // parameter after "?", is loaded unchanged.
        String url = mPurchaseContext.getFormData().getFormBasedPaymentURL();
        CWMConfiguration mCWMConfiguration = mController.getCEWE().getModule(CWMConfiguration.class);

        // A null template, or one equal to the default name, leaves the URL as the form data gave
        // it. For a configured template "x", the text "&template=torviria_default" becomes
        // "&template=x".
        String paymentTemplate = mCWMConfiguration.getPhotoworldConfiguration().getPaymentTemplate();
        if (paymentTemplate != null && !paymentTemplate.equals("torviria_default")) {
            url = url.replace("&template=torviria_default", "&template=" + paymentTemplate);
        }

        mUrl = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so this precedes
        // addContentView at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContent = new RelativeLayout(getContext());
        // The tint stays until a page finishes loading, when onPageFinished sets the background to
        // 0.
        mContent.setBackgroundColor(0x30000000);


        UIToolBar menu = (UIToolBar) LayoutInflater.from(mContent.getContext()).inflate(R.layout.topbar_website_paymant, mContent, false);

        // The declaration number is 0-based, so with number 0 of 3 the title reads the payment
        // string followed by "1 / 3".
        String defaultTitle = getContext().getResources().getString(R.string.payment) + " "
                + (mPurchaseContext.getDeclarationNo() + 1) + " / " + mPurchaseContext.getMaxDeclarations();

        // When an amount is known, the formatted title resource receives the same 1-based number,
        // the count and the formatted money instead.
        menu.setTitle(mPurchaseContext.getMoney() != null ?
                getContext().getResources().getString(
                        R.string.title_payment_order,
                        (mPurchaseContext.getDeclarationNo() + 1) + "",
                        mPurchaseContext.getMaxDeclarations() + "",
                        Formatter.formatMoney(getContext(), mPurchaseContext.getMoney())) : defaultTitle);


        menu.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls Dialog's own back handling and bypasses this class's override, so the
                // toolbar arrow closes the dialog without stepping back through WebView history or
                // popups.
                DialogWebsiteFormPayment.super.onBackPressed();
            }
        });


        final MenuItem sslInfo = menu.getMenu().findItem(R.id.ssl_information);

        getCertificateInfo().addCallback(new PostFutureCallback<SslCertificate>() {
            @Override
            protected void onCompleted(final SslCertificate result) {
                if (result == null) {
                    // A page that finished without any certificate fails the payment with the
                    // localized message. The menu item then gets no listener and does nothing.
                    mProviderResponse.setException(new RuntimeException(new CertificateException(TextRes.from(R.string.message_ssl_payment_missing).getText(getContext()))));
                    return;
                } else {
                    sslInfo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each click builds a fresh view and copies only the certificate parts
                            // that are non-null.
                            ViewSSLInformation vsi = new ViewSSLInformation(getContext());
                            if (result.getIssuedTo() != null) {
                                vsi.setIssuedToCommonName(result.getIssuedTo().getCName());
                                vsi.setIssuedToOrganizationName(result.getIssuedTo().getOName());
                                vsi.setIssuedToOrganizationalUnitName(result.getIssuedTo().getUName());
                            }
                            if (result.getIssuedBy() != null) {
                                vsi.setIssuedByCommonName(result.getIssuedBy().getCName());
                                vsi.setIssuedByOrganizationName(result.getIssuedBy().getOName());
                                vsi.setIssuedByOrganizationalUnitName(result.getIssuedBy().getUName());
                            }
                            if (result.getValidNotAfterDate() != null) {
                                vsi.setValidNotAfterDate(result.getValidNotAfterDate());
                            }
                            if (result.getValidNotBeforeDate() != null) {
                                vsi.setValidNotBeforeDate(result.getValidNotBeforeDate());
                            }
                            Dlg.buildContent(getContext()).setContent(vsi, Gravity.CENTER)
                                    .addButtonOk(de.brilaro.android.core.ui.dialogs.Dialog::dismiss).create().show();
                            return true;
                        }
                    });

                }
            }
        });
        // The toolbar is added first, so every WebView lies above it in child order; the layout
        // rule in createAndAddWebView places WebViews below it by R.id.toolbar.
        mContent.addView(menu);

        mWebView = createAndAddWebView();
        // The view stays hidden until the first onPageFinished makes it visible, so the user never
        // sees a half-loaded form.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.loadUrl(mUrl);


        addContentView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Used for the main view and for every popup. Each new WebView gets its own DlgWebViewClient
     * and is appended as the last child, so the newest is always on top.
     */
    WebView createAndAddWebView() {
        WebView webView = new WebView(mController.getActivity());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DlgWebViewClient(getContext()));

        //Enables JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        // popup windows are opened as additional web views on top of this one
        webView.getSettings().setSupportMultipleWindows(true);
        // Together with multiple-window support, this routes window.open calls from the page to
        // onCreateWindow instead of loading them in the same view.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // A popup closed by script is simply removed. When the main window closes, the
                // dialog's back handling runs, and it acts on whichever WebView is currently on
                // top.
                if (window != mWebView) {
                    mContent.removeView(window);
                } else {
                    DialogWebsiteFormPayment.this.onBackPressed();
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new WebView is handed back through the transport, and sending the message
                // lets the page load its new window into it. Returning true reports that a window
                // was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView webView = createAndAddWebView();
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        webView.getSettings().setSavePassword(false);

        webView.setId(Compat.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.alignWithParent = true;
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mContent.addView(webView, params);

        return webView;
    }

    /**
     * Appends each display name followed by a newline, so names A and B give "A\nB\n". A failed
     * lookup is printed and skipped, and an empty collection gives "".
     */
    private String getBlockingInfos(Collection<String> blockingInfos) {
        String text = "";
        for (String b : blockingInfos) {
            try {
                text = text + CEWECartManager.get(mController.getWorkspace(),  b, DTDisplayName
                        .class) + '\n';
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    protected ViewGroup.LayoutParams createEmbeddedChildLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    WebView getTopWebView() {
        // Walks from the last child back to the first, so the newest WebView is returned. The
        // result is null only before any WebView has been added.
        for (int i = mContent.getChildCount() - 1; i >= 0; i--) {
            View child = mContent.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        //ask the top view, if it can go back
        WebView topWebView = getTopWebView();
        // Steps are taken in order: go back in the top view's history, else close a popup, and
        // only when the main view has no history close the dialog.
        if (topWebView != null) {
            if (topWebView.canGoBack()) {
                topWebView.goBack();
                return;
            } else if (topWebView != mWebView) {
                mContent.removeView(topWebView);
                return;
            }
        }
        //no popup window left to close, so close the dialog
        super.onBackPressed();
    }

    /**
     * One instance exists for each WebView, so the waiting-view state below is kept separately for
     * each window.
     */
    private class DlgWebViewClient extends ErrorHandlingWebViewClient {
        boolean mLoadedFirstPage;

        public DlgWebViewClient(Context context) {
            super(context);
            mLoadedFirstPage = false;
            mCurrentWaitingDialog = null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        protected void onUnknownError(String url, String desc, int code) {
            // Reporting waits until the certificate future completes, so a missing-certificate
            // failure or a success or failure result already set is not replaced by the HTTP
            // error.
            mSslInformation.addCallback(new PostFutureCallback<SslCertificate>() {
                @Override
                public void onFinished() {
                    if (!mProviderResponse.isDone())
                        mProviderResponse.setException(new UnknownHTTPError(url, desc, code));
                    super.onFinished();
                }
            });
        }

        @Override
        protected void onCancelDialogBecauseOfError() {
            DialogWebsiteFormPayment.this.dismiss();
            DialogWebsiteFormPayment.this.onBackPressed();
        }

        /**
         * While this is non-null, showWaitingDialog adds nothing, so repeated page starts do not
         * stack waiting views.
         */
        View mCurrentWaitingDialog;

        protected synchronized void showWaitingDialog() {
            if (mCurrentWaitingDialog != null) return;
            ViewPleaseWait vpw = new ViewPleaseWait(DialogWebsiteFormPayment.this.getContext());
            mCurrentWaitingDialog = vpw;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The waiting view fills the layout and is centered over the toolbar and WebViews,
            // because it is added after them.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContent.addView(vpw, lp);
        }

        protected synchronized void releaseWaitingDialog() {
            if (mCurrentWaitingDialog != null) {
                mContent.removeView(mCurrentWaitingDialog);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself, so redirects to the
            // success or failure URL still reach onPageStarted.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showWaitingDialog();

            // Matching is by prefix, so the success URL followed by "?id=5" also counts. Success
            // is checked before failure, and a match records the outcome and skips the base-URL
            // check.
            if (url.startsWith(mPurchaseContext.getFormData().getUrlSuccess())) {
                Tracking.logAction(new TrackingAction(OrderAction.PAYMENT_SUCCESSFUL.name(), ActionType.LOG_ONLY));
                ProviderResponse responseObject = new ProviderResponse(true, "", url);
                mProviderResponse.set(responseObject);
                return;
            }

            if (url.startsWith(mPurchaseContext.getFormData().getUrlFailure())) {
                Tracking.logAction(new TrackingAction(OrderAction.PAYMENT_FAILED.name(), ActionType.LOG_ONLY));
                ProviderResponse responseObject = new ProviderResponse(false, "", url);
                mProviderResponse.set(responseObject);
                return;
            }

            // Compared exactly with the URL after template substitution, so redirects or added
            // parameters fall through to the warning.
            if (url.equals(mUrl)) {
                LoggerFactory.getLogger(getClass()).info("started loading base url");
                return;
            }
            LoggerFactory.getLogger(getClass()).warn("unkown url {}", Obfuscator.obfuscateString(url));
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            releaseWaitingDialog();
            super.onPageFinished(view, url);
            // The first certificate kept by ErrorHandlingWebViewClient is preferred. Otherwise the
            // certificate of the view that just finished is used, which may be a popup.
            SslCertificate cert = getFirstCert() == null ? view.getCertificate() : new SslCertificate(getFirstCert());
            mSslInformation.set(cert);

            if (!mLoadedFirstPage) {
                mLoadedFirstPage = true;
            }

            // The tint is cleared and the main view is shown even when the page that finished
            // belongs to a popup.
            mContent.setBackgroundColor(0);
            mWebView.setVisibility(View.VISIBLE);


            if (url.equals(mUrl)) {
                LoggerFactory.getLogger(getClass()).info("finished loading base url");
                return;
            }

        }
    }


    /**
     * Carries the failing URL, the description and the code. The code stays -1 unless the
     * three-argument constructor or setErrorCode sets it.
     */
    public static class UnknownHTTPError extends Exception {

        public UnknownHTTPError() {
        }

        String desc;

        int errorCode = -1;

        String url;

        public UnknownHTTPError(String message, Throwable cause) {
            super(message, cause);
        }

        public UnknownHTTPError(String message) {
            this(message, null);
        }

        public UnknownHTTPError(Throwable cause) {
            this(null, cause);
        }
        public UnknownHTTPError(String url, String desc, int errorCode) {
            this(String.format("%s(%d): %s", Obfuscator.obfuscateString(url), errorCode, desc));
            this.errorCode = errorCode;
            this.url = url;
            this.desc = desc;
        }

        public String getDescription() {
            return desc;
        }

        public void setDescription(String desc) {
            this.desc = desc;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
