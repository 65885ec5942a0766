package de.brilaro.cewe.applib.core.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Text whose parts react to taps (with a LinkMovementMethod on the TextView).
 */
public final class UtilSpanned {
    private UtilSpanned() {
    }

    /**
     * The text (HTML, or already styled text) with its links calling onLink and all other text
     * calling onText; a null action leaves those parts as they are (a link then opens its URL).
     */
    public static Spanned asClickableLinkText(CharSequence text, Runnable onLink, Runnable onText) {
        Spanned styled = text instanceof Spanned ? (Spanned) text
                : Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_COMPACT);
        SpannableStringBuilder result = new SpannableStringBuilder(styled);
        URLSpan[] links = result.getSpans(0, result.length(), URLSpan.class);
        Arrays.sort(links, Comparator.comparingInt(result::getSpanStart));
        int textStart = 0;
        for (URLSpan link : links) {
            int start = result.getSpanStart(link);
            int end = result.getSpanEnd(link);
            clickable(result, textStart, start, onText);
            if (onLink != null) {
                result.removeSpan(link);
                clickable(result, start, end, onLink);
            }
            textStart = end;
        }
        clickable(result, textStart, result.length(), onText);
        return result;
    }

    private static void clickable(SpannableStringBuilder text, int start, int end, Runnable action) {
        if (action == null || start >= end) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
