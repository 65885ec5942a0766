/*
 * Builds the dialog shown when an SSL handshake or certificate is rejected. The message text
 * depends on the Android API level, and each branch logs its own log-only tracking action. Retry
 * and cancel buttons are added only for non-null listeners. The content view parses the HTML
 * message off the main thread and sets the resulting text on the main thread.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.IssueAction;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.core.concurrent.Forked;

/**
 * The dialog for SSL errors
 */
public class DialogSSLFail {

    /**
     * The dialog to show when the ssl handshake/certificate is not accepted.
     */
    @SuppressWarnings("deprecation")
    public static DialogBuilderContent createSSLFailDialog(Context context, OnClickListener clickRetry, OnClickListener clickCancel) {
        //setup html string
        String str_dialog_base = context.getResources().getString(R.string.dialog_ssl_fail_text);
        // From API 21 the base string's placeholder is filled with the extension text, on older
        // versions with an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String extension = context.getString(R.string.dialog_ssl_fail_text_extension);
            str_dialog_base = String.format(str_dialog_base, extension);
            // Log error
            Tracking.logAction(new TrackingAction(IssueAction.NETWORK_SSL5PLUS.name(), ActionType.LOG_ONLY));
        } else {
            str_dialog_base = String.format(str_dialog_base, "");
            // Log error
            Tracking.logAction(new TrackingAction(IssueAction.NETWORK_SSL4.name(), ActionType.LOG_ONLY));
        }

        // The formatted HTML string goes to the content view, which parses it.
        DialogBuilderContent dialog = Dlg.buildContent(context).setContent(new ViewSSLFail(context, str_dialog_base)).setTitle(R.string.dialog_ssl_fail_title);

        // Each button is optional; passing both listeners as null yields a dialog without buttons.
        if (clickRetry != null)
            dialog.addButton(TextRes.from(R.string.retry), clickRetry);
        if (clickCancel != null)
            dialog.addButton(TextRes.from(R.string.cancel), clickCancel);

        return dialog;
    }


    /**
     * The View that makes up the content of the DialogSSLFail.
     */
    public static class ViewSSLFail extends FrameLayout {
        TextView mText;

        public ViewSSLFail(Context context, String str_dialog_base) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_ssl_fail, this, true);
            mText = findViewById(R.id.view_ssl_fail_text);
            // Makes links in the parsed HTML clickable.
            mText.setMovementMethod(LinkMovementMethod.getInstance());
            setText(str_dialog_base);
        }

        public void setText(String str_dialog_base) {
            //parse the html off the main thread
            Forked.fork(() -> {
                // The text view stays empty until this parse finishes and the main-thread post
                // sets the result.
                CharSequence str_dialog = WDYHtml.fromHtml(str_dialog_base, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
                main.run(() -> mText.setText(str_dialog));
            });
        }
    }
}
