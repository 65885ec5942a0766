package de.brilaro.cewe.applib.core.utils;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import org.slf4j.LoggerFactory;

/**
 * A link that does nothing (but log) when no app can open it, instead of crashing.
 */
public class SafeURLSpan extends URLSpan {

    public SafeURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        try {
            super.onClick(widget);
        } catch (ActivityNotFoundException e) {
            LoggerFactory.getLogger(SafeURLSpan.class).warn("no app opens {}", getURL(), e);
        }
    }

    /** The text with each URLSpan replaced by a SafeURLSpan over the same range. */
    public static Spanned replaceURLSpans(Spanned text) {
        Spannable result = new SpannableString(text);
        for (URLSpan span : result.getSpans(0, result.length(), URLSpan.class)) {
            if (span instanceof SafeURLSpan) {
                continue;
            }
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);
            result.removeSpan(span);
            result.setSpan(new SafeURLSpan(span.getURL()), start, end, flags);
        }
        return result;
    }
}
