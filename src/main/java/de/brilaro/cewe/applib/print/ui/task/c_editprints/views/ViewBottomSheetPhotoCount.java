/*
 * Photo-count sheet with a number field and plus and minus buttons. The count exists only as the
 * text of the field, so each step parses and rewrites that text. The listener receives the new
 * value after each button step that changes it.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.cewe.applib.print.R;

public class ViewBottomSheetPhotoCount extends ViewBottomSheet {

    private TextView          mAmount;
    private OnChangeAmount    mOnChangeAmount;

    public ViewBottomSheetPhotoCount(Context context) {
        super(context);
        init();
    }

    public ViewBottomSheetPhotoCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBottomSheetPhotoCount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.bottom_sheet_photocount, this, false);
        // Einstellungen holen
        mAmount = layout.findViewById(R.id.option_text);
        View plusButton = layout.findViewById(R.id.plus_button);
        View minusButton = layout.findViewById(R.id.minus_button);

        View closeButton = layout.findViewById(R.id.button_close); // required

        // Set on click listener
        closeButton.setOnClickListener(view -> toggleBottomSheet());
        plusButton.setOnClickListener(v -> {
            // Increments the parsed text; text that is not a whole number makes Integer.valueOf
            // throw.
            if (mAmount.getText() == null) {
                mAmount.setText("1");
            } else {
                setAmount(Integer.valueOf(mAmount.getText().toString()) + 1);
                if (mOnChangeAmount != null) {
                    mOnChangeAmount.onChangeAmount(getAmount());
                }
            }
        });

        minusButton.setOnClickListener(v -> {
            // Decrements only above 1. At 1 or below, the field is reset to 1 and the listener is
            // not called, so the buttons never go below one.
            if (mAmount.getText() != null && Integer.valueOf(mAmount.getText().toString()) > 1) {
                setAmount(Integer.valueOf(mAmount.getText().toString()) - 1);
                if (mOnChangeAmount != null) {
                    mOnChangeAmount.onChangeAmount(getAmount());
                }
            } else {
                mAmount.setText("1");
            }
        });

        addView(layout);
    }

    public void setListenerOnChangeAmount(OnChangeAmount listener) {
        mOnChangeAmount = listener;
    }

    public void setAmount(Integer amount) {
        // The amount should be non-null: concatenation turns null into the text "null", which
        // getAmount would fail to parse.
        mAmount.setText(amount + "");
    }

    public Integer getAmount() {
        // Parses the field on every call, since no separate number is kept.
        if (mAmount.getText() == null) {
            return null;
        } else {
            return Integer.valueOf(mAmount.getText().toString());
        }
    }

    public interface OnChangeAmount {
        void onChangeAmount(int newAmount);
    }

}
