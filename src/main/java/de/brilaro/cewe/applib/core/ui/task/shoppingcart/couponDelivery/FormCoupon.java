/*
 * Provides a small form for entering a coupon code and confirming it with a select button. The
 * button shows only while the field has text, the keyboard's Done action triggers the same
 * listener as the button, and the field takes focus when the form is created. Callers attach the
 * select action through setListenerSelect, check the entry with formValidates and read the trimmed
 * code with getCouponCode.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.couponDelivery;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Style;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.form.IFormValidate;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.form.model.FieldName;

public class FormCoupon extends BaseFormView implements IFormValidate {

    private TextInputWithHint mTextInputCouponCode;
    private Button mBtnSelect;

    public FormCoupon(Context context) {
        super(context);

        View view = LayoutInflater.from(mContext).inflate(R.layout.form_coupon, this);
        mTextInputCouponCode = view.findViewById(R.id.et_coupon_code);
        mBtnSelect = view.findViewById(R.id.bt_select);

        Style.getIconTextButton().apply(mBtnSelect);

        // Returning true consumes the Done action; any other action returns false and falls
        // through to the default handling.
        mTextInputCouponCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // callOnClick runs the listener set by setListenerSelect regardless of the
                // button's visibility.
                mBtnSelect.callOnClick();
                return true;
            }
            return false;
        });

        mTextInputCouponCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Toggled on every edit, so clearing the field hides the button and typing one
                // character shows it again.
                if (s.length() == 0) {
                    mBtnSelect.setVisibility(GONE);
                } else {
                    mBtnSelect.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTextInputCouponCode.requestFocus();
    }

    public void setListenerSelect(OnClickListener l) {
        mBtnSelect.setOnClickListener(l);
    }

    public TextInputWithHint getTextInputCouponCode() {
        return mTextInputCouponCode;
    }

    @Override
    public void setError(FieldName fieldName, String msg) {
        if (fieldName == FieldName.COUPON_CODE) {
            setErrorView(mTextInputCouponCode, msg);
        }
    }

    @Override
    public void setClickable(boolean b) {
        // Only the input's clickability changes; the select button keeps its own state.
        mTextInputCouponCode.setClickable(b);
    }

    public String getCouponCode() {
        return mTextInputCouponCode.getText().trim();
    }

    /**
     * A null code is passed on to the input untrimmed.
     */
    public void setCouponCode(String couponCode) {
        if (couponCode != null) {
            couponCode = couponCode.trim();
        }
        mTextInputCouponCode.setText(couponCode);
    }

    @Override
    public boolean formValidates() {
        // Clears earlier error marks first, so a passing check leaves no stale error shown.
        this.resetErrors();

        // Counts the untrimmed text, so one character such as "A" fails and shows the enter-code
        // message, while two characters pass.
        if (mTextInputCouponCode.getText().length() < 2) {
            setError(FieldName.COUPON_CODE, getResources().getString(R.string.form_coupon_enter_code));
            return false;
        }
        return true;
    }
}
