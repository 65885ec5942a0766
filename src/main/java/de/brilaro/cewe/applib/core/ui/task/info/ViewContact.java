/*
 * Info page that shows the legal notice as HTML with clickable links and can share it. The page
 * and share both fetch the notice from the XTCI module through TimedCacheTerms on a forked thread.
 * Each posts its result back through this view before touching the UI.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.SafeURLSpan;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.Forked;

public class ViewContact extends AbsInfoShareableView {

    public ViewContact(Context context) {
        super(context);
    }

    @Override
    protected View getUI() {

        final TextView textView = new TextView(getContext());
        final int padding = UIProperties.GetPadding();
        textView.setPadding(padding, padding, padding, padding);
        textView.setLinkTextColor(getContext().getResources().getColor(R.color.href));
        // LinkMovementMethod makes links clickable in the spanned text that is set later.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Forked.fork(new Runnable() {
            @Override
            public void run() {
                final CWMXTCIService mXtciService =
                        UIController.getInstance(getContext()).getCEWE().getModule(CWMXTCIService.class);

                final Spanned spanned = Html.fromHtml(TimedCacheTerms.getLegalNotice(mXtciService.getXTCI()));

                post(new Runnable() {
                    @Override
                    public void run() {
                        // The text arrives only after the fetch, so the view stays empty until
                        // then; URL spans pass through SafeURLSpan.replaceURLSpans before display.
                        textView.setText(SafeURLSpan.replaceURLSpans(spanned));
                    }
                });
            }
        });

        return textView;
    }

    @Override
    public void share() {
        Forked.fork(new Runnable() {
            @Override
            public void run() {
                final CWMXTCIService mXtciService =
                        UIController.getInstance(getContext()).getCEWE().getModule(CWMXTCIService.class);

                // Sharing sends the raw HTML string rather than the parsed spans, titled with the
                // impressum string.
                final String legalNotice = TimedCacheTerms.getLegalNotice(mXtciService.getXTCI());

                post(new Runnable() {
                    @Override
                    public void run() {
                        AbsUISInfo.sendHtml(getContext(), legalNotice, getContext()
                                .getString(R.string.tabs_impressum));
                    }
                });
            }
        });
    }

    @Override
    public void setCustomActionBarView(UIController.CWActionbarConfigurator ab) {
        // The action bar gets the share button as its custom view.
        ab.setCustomView(createShareButton());
    }
}
