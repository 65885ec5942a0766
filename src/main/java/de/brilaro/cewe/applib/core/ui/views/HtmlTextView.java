/*
 * Displays text given to setText as parsed HTML. The view is cleared at once. The string is parsed
 * through WDYHtml.fromHtml with a CustomTagHandler inside the work handed to a per-view
 * ViewThreads object. The resulting Spanned is applied in the callback given to that object's main
 * method. The mMeasuring flag lets setText calls made during measuring, or while the parsed result
 * is being applied, go straight to TextView. An optional disabled text color is swapped in by
 * setEnabled unless a ColorStateList was set.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

public class HtmlTextView extends AppCompatTextView {
    /**
     * Flags passed to WDYHtml.fromHtml; the fromHtmlFlags styled attribute replaces this default.
     */
    private int mFromHtmlFlags = 0x3f;
    /**
     * True while measuring or while applying parsed text; setText then skips HTML parsing.
     */
    boolean mMeasuring = false;

    protected Integer mDisabledTextColor;
    protected Integer mEnabledTextColor;

    boolean mUsingColorStateList;

    public HtmlTextView(Context context) {
        this(context, null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mUsingColorStateList = false;

        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.HtmlTextView, defStyleAttr, 0);

        try {

            mFromHtmlFlags = a.getInteger(R.styleable.HtmlTextView_fromHtmlFlags, 0x3f);

            int disabledIndex = R.styleable.HtmlTextView_disabledTextColor;
            // The enabled color is captured only when a disabled color is declared, so without
            // that attribute setEnabled changes no colors until setTextColor(int) is called.
            if (a.hasValue(disabledIndex)) {
                mDisabledTextColor = a.getColor(disabledIndex, 0);
                mEnabledTextColor = getCurrentTextColor();
            }

        } finally {
            a.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasuring = true;
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            mMeasuring = false;
        }
    }

    @Override
    public synchronized void setText(CharSequence text, BufferType type) {
        // In the layout preview, and for calls made while measuring or applying, the plain text is
        // kept without parsing.
        if (mMeasuring || isInEditMode()) {
            super.setText(text, type);
            return;
        }

        // clear the text until the html has been parsed
        super.setText("", type);
        final int TAG_TEXT_SETTER = R.id.textSetter;
        // One ViewThreads per view is stored as a view tag, so later setText calls reuse it.
        ViewThreads threads = (ViewThreads) getTag(R.id.textSetter);
        if (threads == null) {
            threads = new ViewThreads(this);
            setTag(TAG_TEXT_SETTER, threads);
        }

        final ViewThreads threadsFinal = threads;
        threads.switchThread(() -> {
            // Null text yields a null Spanned, which TextView shows as empty text.
            final Spanned sp = text != null ? WDYHtml.fromHtml(text.toString(), mFromHtmlFlags, null, new CustomTagHandler()) : null;

            threadsFinal.main(() -> {
                // Set so that any setText call reaching this override while the parsed text is
                // applied is not parsed again.
                mMeasuring = true;
                try {
                    super.setText(sp, BufferType.SPANNABLE);
                    // trigger relayout
                    requestLayout();
                } finally {
                    mMeasuring = false;
                }
            });

        });
    }

    @Override
    public boolean post(Runnable action) {
        // Runnables go to main.runLater instead of the view's own message queue, and true is
        // always returned.
        main.runLater(action);
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The stored int colors are ignored while a ColorStateList is in use.
        if (!mUsingColorStateList) {
            if (enabled && mEnabledTextColor != null) {
                setTextColor(mEnabledTextColor);
            }
            if (!enabled && mDisabledTextColor != null) {
                // bypass the override so the enabled color is kept
                super.setTextColor(mDisabledTextColor);
            }
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        mUsingColorStateList = true;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Records the int as the enabled color, so setEnabled(true) restores the last int color
        // set.
        mEnabledTextColor = color;
        mUsingColorStateList = false;
    }

    public Integer getDisabledTextColor() {
        return mDisabledTextColor;
    }

    public void setDisabledTextColor(Integer disabledTextColor) {
        // Takes effect on the next setEnabled(false); the current color is not changed here.
        this.mDisabledTextColor = disabledTextColor;
    }
}
