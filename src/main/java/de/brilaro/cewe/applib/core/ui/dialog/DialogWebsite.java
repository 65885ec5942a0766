/*
 * Shows a URL in a full-screen WebView dialog and turns the way the page ends into one listener
 * call. Loading starts when the dialog is created. A link to a non-web scheme yields onComplete
 * with its query values, a load error yields onError, and going back yields onCancel. The mEnded
 * flag, shared by end() and the cancel listener, keeps a cancel that follows a completion or an
 * error from also being reported.
 */
package de.brilaro.cewe.applib.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.brilaro.cewe.applib.core.R;

/**
 * Full-screen dialog that shows a web page. The page ends the dialog by leading to a link that is
 * no web address: its query parameters go to {@link DialogWebsiteListener#onComplete}. Going back
 * cancels; a page that fails to load ends the dialog with {@link DialogWebsiteError}.
 */
public class DialogWebsite extends Dialog
{
    private final String                mUrl;
    private final DialogWebsiteListener mListener;
    /**
     * Set before any report, so that a later cancel is ignored.
     */
    private boolean                     mEnded;

    public DialogWebsite(Context context, String url, DialogWebsiteListener listener)
    {
        super(context, R.style.AppTheme_FullscreenDialogTheme);
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because the platform refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri uri = Uri.parse(url);
                // The "http" prefix also covers "https". Returning false lets the WebView load the
                // page itself, while a URL with no scheme goes on to completion.
                if (uri.getScheme() != null && uri.getScheme().startsWith("http"))
                {
                    return false;
                }
                Bundle values = new Bundle();
                for (String name : uri.getQueryParameterNames())
                {
                    values.putString(name, uri.getQueryParameter(name));
                }
                // Ends the dialog before the listener runs, so mEnded is already set. Returning
                // true stops the WebView from loading the link.
                end();
                mListener.onComplete(values);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Dismisses the dialog first, so it is gone by the time the listener sees the
                // error.
                end();
                mListener.onError(new DialogWebsiteError(description, errorCode, failingUrl));
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Back cancels the dialog. This listener is the only source of onCancel.
        setOnCancelListener(dialog -> {
            if (!mEnded)
            {
                mEnded = true;
                mListener.onCancel();
            }
        });
        // Loading starts only once the dialog is created, that is, when it is first shown.
        webView.loadUrl(mUrl);
    }

    private void end()
    {
        mEnded = true;
        dismiss();
    }

    public interface DialogWebsiteListener
    {
        void onComplete(Bundle values);

        void onCancel();

        void onError(DialogWebsiteError error);
    }

    /**
     * A page of the dialog that could not be loaded.
     */
    public static class DialogWebsiteError extends Exception
    {
        public DialogWebsiteError(String description, int errorCode, String failingUrl)
        {
            // For example, description "timeout", code -8 and URL u give "timeout (-8): u".
            super(description + " (" + errorCode + "): " + failingUrl);
        }
    }
}
