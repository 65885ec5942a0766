/*
 * Shows an input field with an OK button for entering a partner code. All three constructors lead
 * to init, which inflates the layout and makes the button pass the current text to the registered
 * listener.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

/**
 * A view for the user to enter the partner code.
 */
public class ViewEnterPartnerCode extends RelativeLayout {


    private           AppCompatTextView     mOkButton;
    private           AppCompatEditText     mPartnerCodeEdit;
    private ListenerEnteredPartnerCode mListener;

    public ViewEnterPartnerCode(Context context) {
        this(context, null);
    }

    public ViewEnterPartnerCode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewEnterPartnerCode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {

        inflate(getContext(), R.layout.enter_partner_code, this);

        mOkButton = findViewById(R.id.partner_code_ok);
        mPartnerCodeEdit = findViewById(R.id.partner_code_input);


        mOkButton.setOnClickListener(v -> {
            if (mListener != null) {
                // A click with no listener set does nothing, and null text is passed on as an
                // empty string.
                mListener.onEnteredPartnerCode((mPartnerCodeEdit.getText() != null) ? mPartnerCodeEdit.getText().toString() : "");
            }
        });
    }

    /**
     * Returns this so the view can be created and wired in one expression, and a later call
     * replaces the earlier listener.
     */
    public ViewEnterPartnerCode setListener(ListenerEnteredPartnerCode listener) {
        mListener = listener;
        return this;
    }

    interface ListenerEnteredPartnerCode {
        void onEnteredPartnerCode(String partnerCode);
    }
}
