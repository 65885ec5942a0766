/*
 * Shows a login page in a full-screen dialog and completes a task with the first URL whose page
 * load starts with the landing prefix. show creates a settable task, then on the UI thread
 * optionally wipes cookies and opens DlgWebView, whose WebViewClient forwards page starts,
 * finishes and errors to a WebsiteCallback. That callback sets the task to the parsed URL, a
 * Failed error, or an Interrupted error when the dialog closes. Each finished page also stores its
 * SSL certificate in a future, and the header button changes its look and click action once that
 * future completes.
 */
package de.brilaro.android.sourcemanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;

import io.IOErr;
import io.SocketErr;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Task;
import std.datasource.DSErr;

/**
 * Shows a website for login. When the callback url will be called, it will return the url with the provided user
 * information (like a token).
 */
class DialogWebRedirection {

    /**
     * Shows the website for a login provider. The resulting task will resolve to the callback url that returned
     * by the login provider
     *
     * @param loginUrl      The website of the login provider that should be shown.
     * @param landingUrl    The callback url that should be reached.
     * @param clearCookies  If set only new cookies will be accepted.
     * @return The resulting task.
     */
    public static Task<URL> show(Context context, URL loginUrl, String landingUrl, boolean clearCookies) {
        // Delegates to the String overload with the URL's text form.
        return show(context, loginUrl.toString(), landingUrl, clearCookies);
    }

    /**
     * Shows the website for a login provider. The resulting task will resolve to the callback url that returned
     * by the login provider
     *
     * @param loginUrl      The website of the login provider that should be shown.
     * @param landingUrl    The callback url that should be reached.
     * @param clearCookies  If set only new cookies will be accepted.
     * @return The resulting task.
     */
    public static Task<URL> show(Context context, String loginUrl, String landingUrl, boolean clearCookies) {
        // The task is returned at once and completed later from the dialog callbacks, which are
        // only wired up inside the posted block.
        final Task.SettableTask<URL> task;
        task = Task.SettableTask.create();
        UIProperties.postIfNeeded(() -> {
            try {
                // Removing every cookie makes the provider start without a previous session, and
                // accepting cookies again lets the new login session be stored. The sync manager
                // instance is created first, before the cookie manager is obtained.
                if (clearCookies) {
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.setAcceptCookie(true);
                }
                new DlgWebView(context, loginUrl, new DlgWebView.WebsiteCallback() {
                    @Override
                    public void onWebsiteClosed(Dialog dialog) {
                        // Every dismissal posts this, including the one that follows reaching the
                        // landing URL, so it runs after the result below has already been set on
                        // the task.
                        task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, new InterruptedException())));
                    }

                    @Override
                    public void onPageFinished(Dialog dialog, String url) {

                    }

                    @Override
                    public void onPageStarted(Dialog dialog, String url) {
                        // This is a plain prefix test, so a landing prefix followed by a query
                        // string with a token matches, and the whole URL, query included, becomes
                        // the result.
                        if (url.startsWith(landingUrl)) {
                            try {
                                // A scheme that java.net.URL has no handler for throws
                                // MalformedURLException, which turns into a Failed error instead
                                // of a result.
                                URL resultUrl = new URL(url);
                                task.set(Result.ok(resultUrl));
                            } catch (MalformedURLException e) {
                                task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e)));
                            }
                            // Closing here stops the provider flow once the landing URL is
                            // reached, and it also triggers onWebsiteClosed.
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Dialog dialog, Err<?> error) {
                        // The client calls dismiss right after reporting an error, so an
                        // Interrupted error is posted after this Failed one.
                        task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, error)));
                    }
                }).show();
            } catch (Throwable throwable) {
                // The throwable is printed and rethrown out of the posted block, and this path
                // does not complete the task.
                throwable.printStackTrace();
                throw throwable;
            }
        });
        return task;
    }

    /**
     * The dialog holds a header with a certificate button, the WebView, and a centred loading
     * spinner, all inside one RelativeLayout.
     */
    private static class DlgWebView extends Dialog {

        public interface WebsiteCallback {
            void onWebsiteClosed(final Dialog client);

            void onPageStarted(final Dialog client, final String url);

            void onPageFinished(final Dialog client, final String url);

            void onError(final Dialog client, final Err<?> err);
        }

        private RelativeLayout mContent;
        private WebView mWebView;
        private String mStartUrl;
        private ProgressBar mLoadingSpinner;
        private WebsiteCallback mCallback;
        /**
         * Set from every finished page, and read by the header button's callback, which is added
         * in onCreate.
         */
        private SettableFuture<SslCertificate> mSslInformation;

        DlgWebView(Context context, String startUrl, WebsiteCallback callback) {
            super(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            // Cancelling by back press or outside touch dismisses the dialog, which reports
            // onWebsiteClosed.
            setCancelable(true);
            mStartUrl = startUrl;
            mCallback = callback;
            mSslInformation = SettableFuture.create();
        }

        @Override
        public void dismiss() {
            super.dismiss();

            // Posting to the main looper runs the callback on the main thread after the dismissal
            // has finished, whichever thread called dismiss.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mCallback != null) {
                    mCallback.onWebsiteClosed(DlgWebView.this);
                }
            });
        }

        private ListenableFuture<SslCertificate> getCertificateInfo() {
            return mSslInformation;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These flags keep the status bar visible even though the theme is full screen.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mContent = new RelativeLayout(getContext());
            // A translucent backdrop stays behind the spinner until the first page finishes, when
            // onPageFinished clears it.
            mContent.setBackgroundColor(0x30000000);

            RelativeLayout header = new RelativeLayout(getContext());
            header.setBackgroundResource(R.drawable.tile);
            header.setBackgroundColor(0x0000CC00);

            final ImageView sslButton = new ImageView(getContext());
            sslButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            sslButton.setAdjustViewBounds(true);
            sslButton.setId(4235);
            int padding = UIProperties.GetMargin();
            sslButton.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_LEFT);
            // A null certificate, which WebView reports for a page not loaded over HTTPS, makes
            // the button red with a no-op click; otherwise the button shows the SSL logo and
            // clicking it shows the certificate text.
            getCertificateInfo().addCallback(new PostFutureCallback<SslCertificate>() {
                @Override
                protected void onCompleted(SslCertificate result) {
                    if (result == null) {
                        sslButton.setBackgroundColor(0xffff0000);
                        sslButton.setOnClickListener(v -> {
                        });
                    } else {
                        sslButton.setImageResource(R.drawable.ssllogo);
                        sslButton.setOnClickListener(v -> {
                            DialogBuilderFactory.showMessageDialog(DlgWebView.this.getContext(), null, TextRes.from(result.toString()));
                        });
                    }
                }
            });
            header.addView(sslButton, params);
            // The header needs an id so that the WebView's layout rule can place it below the
            // header.
            header.setId(2355);
            mContent.addView(header);

            mWebView = new WebView(getContext());
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setWebViewClient(new DlgWebViewClient(getContext()));
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Loading starts before the view is attached and while it is invisible; the spinner
            // covers the wait until onPageFinished reveals the page.
            mWebView.loadUrl(mStartUrl);
            mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mWebView.setVisibility(View.INVISIBLE);
            // Password and form data are not saved, so credentials typed into the provider page
            // are not stored by the WebView.
            mWebView.getSettings().setSavePassword(false);
            mWebView.getSettings().setSaveFormData(false);
            mWebView.setId(10004);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.alignWithParent = true;
            lp.addRule(RelativeLayout.BELOW, header.getId());
            mContent.addView(mWebView, lp);

            mLoadingSpinner = new ProgressBar(getContext());
            mLoadingSpinner.setIndeterminate(true);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContent.addView(mLoadingSpinner, rl);
            addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onBackPressed() {
            // Back walks the page history first, and only on the first page does it fall through
            // to the default cancel, which closes the dialog.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }

        private class DlgWebViewClient extends WebViewClient {

            public DlgWebViewClient(Context context) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A failed host lookup, a timeout or an unresolved name becomes an unknown-host
                // socket error wrapped as a channel error, so callers can tell network loss apart
                // from other failures; any other code becomes a Failed error carrying its code and
                // description.
                if (description.contains("ERR_NAME_NOT_RESOLVED") || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    if (mCallback != null) {
                        mCallback.onError(DlgWebView.this, new DSErr(DSErr.DSErrType.ChannelError, new DSErr.DSChannelErr(DSErr.DSChannelErrType.Io, new IOErr(IOErr.IOErrType.Socket, new SocketErr(SocketErr.SocketErrType.UnknownHost)))));
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onError(DlgWebView.this, new AsyncErr(AsyncErr.AsyncErrType.Failed, "code: " + errorCode + " desc: " + description));
                    }
                }

                // Any load error ends the session, which also posts onWebsiteClosed after the
                // error has been reported.
                dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mCallback != null) {
                    mCallback.onPageStarted(DlgWebView.this, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page overwrites the certificate input, and the first completion
                // drives the header button.
                mSslInformation.set(view.getCertificate());
                // The spinner is removed, the backdrop is cleared and the page is shown at the
                // first finished load.
                mLoadingSpinner.setVisibility(View.GONE);
                mContent.setBackgroundColor(0x00000000);
                mWebView.setVisibility(View.VISIBLE);
                        // Only the text before the first question mark or hash is logged, so query
                        // and fragment values such as tokens stay out of the log; for example
                        // "a/b?t=1#x" is logged as "a/b", and a null URL is logged as null.
                        LoggerFactory.getLogger(DlgWebViewClient.class).warn(" url {}", url == null ? null : url.split("[?#]", 2)[0]);
                if (mCallback != null) {
                    mCallback.onPageFinished(DlgWebView.this, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself, so redirects to the
                // landing URL still reach onPageStarted, where they are caught.
                return false;
            }
        }
    }
}
