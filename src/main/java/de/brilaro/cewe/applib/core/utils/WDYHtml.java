package de.brilaro.cewe.applib.core.utils;

import android.text.Html;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * HTML to styled text, as android.text.Html. Lists (ul, ol, li) go to a CustomTagHandler when one
 * is given, so that the app draws their bullets and numbers itself.
 */
public final class WDYHtml {
    public static final int FROM_HTML_MODE_COMPACT = Html.FROM_HTML_MODE_COMPACT;

    private static final Pattern LIST_TAG = Pattern.compile("<(/?)(ul|ol|li)(?=[\\s>/])", Pattern.CASE_INSENSITIVE);

    private WDYHtml() {
    }

    public static Spanned fromHtml(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        if (tagHandler instanceof CustomTagHandler) {
            source = LIST_TAG.matcher(source).replaceAll("<$1" + CustomTagHandler.TAG_PREFIX + "$2");
        }
        return Html.fromHtml(source, flags, imageGetter, tagHandler);
    }
}
