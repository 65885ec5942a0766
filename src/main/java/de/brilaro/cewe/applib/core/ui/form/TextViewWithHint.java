/*
 * Labelled read-only text display: a small hint label on top, the main text view in the middle and
 * an error label below, stacked vertically. The text, size, color and em setters pass through to
 * the main view; setError shows or hides the error label, and setSecondaryHint puts placeholder
 * text into the main view itself.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class TextViewWithHint extends LinearLayout {
    /**
     * Protected so subclasses can style or change the top hint label.
     */
    protected AppCompatTextView mHintText;
    private AppCompatTextView mMainTextView;
    private AppCompatTextView mErrorText;

    public TextViewWithHint(Context context) {
        super(context);

        setOrientation(VERTICAL);

        // The same left padding is applied to all three views so their text starts at one edge.
        int padding = UIProperties.dipToPix(3f);

        mHintText = new AppCompatTextView(context);
        mHintText.setTextColor(context.getResources().getColor(R.color.text_color_standard_hint));
        mHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHintText.setPadding(padding, 0, 0, 0);

        mMainTextView = new AppCompatTextView(context);
        mMainTextView.setTextColor(context.getResources().getColor(R.color.textBlack));
        mMainTextView.setPadding(padding, 0, 0, 0);

        mErrorText = new AppCompatTextView(context);
        // The error label uses a fixed ARGB color with 12sp text and stays hidden until setError
        // receives a message.
        mErrorText.setTextColor(0xfff4511e);
        mErrorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mErrorText.setVisibility(GONE);
        mErrorText.setPadding(padding, 0, 0, 0);

        addView(mHintText);
        addView(mMainTextView);
        addView(mErrorText);
    }

    public void setHint(CharSequence hint)
    {
        mHintText.setText(hint);
    }

    /**
     * Shows the hint inside the main view in its current text color, so the placeholder looks like
     * ordinary text; a later setTextColor does not change the hint color.
     */
    protected void setSecondaryHint(int hint)
    {
        mMainTextView.setHint(hint);
        mMainTextView.setHintTextColor(mMainTextView.getCurrentTextColor());
    }

    public void setHint( int hintRes)
    {
        mHintText.setText(hintRes);
    }

    public void setTextColor(int color)
    {
        mMainTextView.setTextColor(color);
    }

    public void setText (String text)
    {
        mMainTextView.setText(text);
    }

    public void setMinEms ( int minEms)
    {
        mMainTextView.setMinEms(minEms);
    }

    public void setMaxEms( int maxEms)
    {
        mMainTextView.setMaxEms(maxEms);
    }

    public void setText( int resId )
    {
        mMainTextView.setText(resId);
    }

    public void setText( Spanned text )
    {
        mMainTextView.setText(text);
    }

    public void setTextSize(int size)
    {
        // TextView.setTextSize(float) interprets the value as sp.
        mMainTextView.setTextSize(size);
    }

    /**
     * Null hides the error label and clears it; any other string shows it.
     */
    public void setError(String error)
    {
        if (error != null)
        {
            mErrorText.setVisibility(VISIBLE);
            mErrorText.setText(error );
        }
        else
        {
            mErrorText.setVisibility(GONE);
            mErrorText.setText(null);
        }
    }


    /**
     * Returns only the main view's real text; a displayed secondary hint is not included, so an
     * empty field yields an empty string.
     */
    public String getText()
    {
        return mMainTextView.getText().toString();
    }
}
