/*
 * The library's Pinview builds one field per digit and reads its length, password mode and other
 * settings from XML attributes. This stub ignores those attributes and always uses one six-digit
 * field.
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the PIN entry view of the Pinview library (not served): one numeric field of the
 * PIN's length (six digits, the app's second sign-in factor). It reports the PIN once all digits
 * are in, and hands focus changes and keys of the field to {@link #onFocusChange} and
 * {@link #onKey}, which subclasses extend.
 */
public class Pinview extends LinearLayout implements View.OnFocusChangeListener, View.OnKeyListener {

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private static final int PIN_LENGTH = 6;

    private final EditText mField;
    private PinViewEventListener mListener;
    private boolean mFromUser = true;

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Pinview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mField = new EditText(context);
        mField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        mField.setOnFocusChangeListener(this);
        mField.setOnKeyListener(this);
        mField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH && mListener != null) {
                    mListener.onDataEntered(Pinview.this, mFromUser);
                }
            }
        });
        addView(mField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // This returns false for every key. The library's Pinview handles delete here to clear a
        // digit and move focus back.
        return false;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return mField.requestFocus(direction, previouslyFocusedRect);
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        mListener = listener;
    }

    public String getValue() {
        return mField.getText().toString();
    }

    public void setValue(String value) {
        mFromUser = false;
        try {
            mField.setText(value);
        } finally {
            mFromUser = true;
        }
    }
}
