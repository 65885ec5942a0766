/*
 * Stacks a small hint label, a Spinner and an error label vertically, adding hint and error
 * display to a plain spinner. Adapter, selection and listener calls pass straight through to the
 * inner Spinner, while setError toggles the error label.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.brilaro.cewe.applib.core.R;

public class SpinnerWithHint extends LinearLayout implements IErrorSettable
{
    private TextView mHintText;
    private TextView mErrorText;
    private Spinner mSpinner;
    public SpinnerWithHint(Context context)
    {
        super(context);

        setOrientation(VERTICAL);


        // The hint and error labels use 12sp text so they read as small captions around the
        // spinner.
        mHintText = new TextView(context);
        mHintText.setTextColor(context.getResources().getColor(R.color.text_color_standard_hint));
        mHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);


        mSpinner = new Spinner(context);

        mErrorText = new TextView(context);
        mErrorText.setTextColor(ContextCompat.getColor(getContext(), R.color.error_text));
        mErrorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The error label starts hidden and takes no space until setError receives a non-null
        // message.
        mErrorText.setVisibility(GONE);

        // The add order fixes the vertical layout: hint on top, spinner in the middle, error
        // below.
        addView(mHintText);
        addView(mSpinner);
        addView(mErrorText);
    }

    public void setHint(CharSequence hint )
    {
        mHintText.setText(hint);
    }

    public void setHint( int hintRes)
    {
        mHintText.setText(hintRes);
    }

    public SpinnerAdapter getAdapter()
    {
        return mSpinner.getAdapter();
    }

    public void setSelection ( int position)
    {
        mSpinner.setSelection(position);
    }

    public void setAdapter (SpinnerAdapter adapter)
    {
        mSpinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener ( AdapterView.OnItemSelectedListener listener)
    {
        mSpinner.setOnItemSelectedListener(listener);
    }

    public int getSelectedItemPosition()
    {
        return mSpinner.getSelectedItemPosition();
    }

    public Object getSelectedItem()
    {
        return mSpinner.getSelectedItem();
    }


    /**
     * A null message hides the label with GONE and clears its text; any other value, even an empty
     * one, makes it visible.
     */
    public void setError(CharSequence error )
    {
        if (error != null)
        {
            mErrorText.setVisibility(VISIBLE);
            mErrorText.setText(error);
        }
        else
        {
            mErrorText.setVisibility(GONE);
            mErrorText.setText(null);
        }
    }

}
