package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;

import de.brilaro.android.core.ui.dialogs.Dlg;

/**
 * Web view client that shows the app's error dialog when a page can't be loaded: a failed
 * connection offers to load the page again; closing the dialog calls
 * {@link #onCancelDialogBecauseOfError()}. Other load errors go to {@link #onUnknownError}. Pages
 * with certificate errors are not loaded; the first such certificate is kept.
 */
public abstract class ErrorHandlingWebViewClient extends WebViewClient
{
    private final Context   mContext;
    private X509Certificate mFirstCert;
    private WebView         mView;

    public ErrorHandlingWebViewClient(Context context)
    {
        mContext = context;
    }

    /**
     * The certificate of the first page that failed its certificate check, or null.
     */
    public X509Certificate getFirstCert()
    {
        return mFirstCert;
    }

    /**
     * The user closed the error dialog instead of loading the page again.
     */
    protected abstract void onCancelDialogBecauseOfError();

    /**
     * A load error that is no failed connection; shows the error dialog.
     */
    protected void onUnknownError(String url, String desc, int code)
    {
        showError(new IOException(desc + " (" + code + ")"));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mView = view;
        switch (errorCode)
        {
            case ERROR_HOST_LOOKUP:
            case ERROR_CONNECT:
            case ERROR_TIMEOUT:
            case ERROR_IO:
                showError(new UnknownHostException(description));
                break;
            default:
                onUnknownError(failingUrl, description, errorCode);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        if (mFirstCert == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            mFirstCert = error.getCertificate().getX509Certificate();
        }
        handler.cancel();
        mView = view;
        onUnknownError(error.getUrl(), "SSL error " + error.getPrimaryError(), ERROR_FAILED_SSL_HANDSHAKE);
    }

    /**
     * Shows the error; trying again loads the page again.
     */
    private void showError(Throwable error)
    {
        final WebView view = mView;
        Dlg.fixShowError(mContext, false, error, view::reload, this::onCancelDialogBecauseOfError);
    }
}
