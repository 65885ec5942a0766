package de.brilaro.cewe.applib.core.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Draws the lists of HTML text (see WDYHtml): each item on its own line, indented by its nesting
 * level, with a bullet span for unordered lists and "1.", "2.", … for ordered ones.
 */
public class CustomTagHandler implements Html.TagHandler {
    static final String TAG_PREFIX = "wdy_";
    private static final int INDENT_PX = 30;

    /** per open list: -1 for an unordered list, else the number of the next item */
    private final Deque<Integer> mLists = new ArrayDeque<>();
    private final Deque<Integer> mItemStarts = new ArrayDeque<>();

    /** The span that marks an item of an unordered list; indent is the gap to the text. */
    protected Object createBulletSpan(int indent) {
        return new BulletSpan(indent);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.startsWith(TAG_PREFIX)) {
            return;
        }
        String name = tag.substring(TAG_PREFIX.length());
        switch (name) {
            case "ul":
            case "ol":
                if (opening) {
                    mLists.push(name.equals("ul") ? -1 : 1);
                } else if (!mLists.isEmpty()) {
                    mLists.pop();
                }
                newLine(output);
                break;
            case "li":
                if (opening) {
                    newLine(output);
                    mItemStarts.push(output.length());
                    Integer number = mLists.peek();
                    if (number != null && number > 0) {
                        output.append(number.toString()).append(". ");
                        mLists.pop();
                        mLists.push(number + 1);
                    }
                } else if (!mItemStarts.isEmpty()) {
                    int start = mItemStarts.pop();
                    newLine(output);
                    int end = output.length();
                    int level = Math.max(1, mLists.size());
                    output.setSpan(new LeadingMarginSpan.Standard(INDENT_PX * (level - 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Integer number = mLists.peek();
                    if (number == null || number < 0) {
                        output.setSpan(createBulletSpan(INDENT_PX / 2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
