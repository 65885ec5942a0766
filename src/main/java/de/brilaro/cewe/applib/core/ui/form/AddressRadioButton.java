/*
 * A horizontal row that acts as a radio button, with a multi-line description and an optional
 * checkbox below it. The radio button sits on the left, and a vertical column holds the
 * description and a checkbox that stays hidden until setCheckBoxHint gives it a hint. Clicking the
 * description checks the radio button. Toggling the checkbox writes the trusted flag into the
 * attached address recommendation. setChecked and setEnabled keep the checkbox's enabled state in
 * step with the radio button and clear any error background.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

/**
 * The idea about this class is to act like a radio button, but with a lot more
 * information below the actual text-"radio" button.
 */
public class AddressRadioButton extends LinearLayout
{

    private RadioButton mRadioButton;
    private TextView mDescription;
    private CheckBox mCheckBox;
    /**
     * The checkbox background and radio drawable are captured at construction so that
     * setCheckBoxToNormal and showRadioButtonDrawable(true) can restore them later.
     */
    private Drawable mDefaultCheckboxBackground;
    private Drawable mDefaultButtonDrawable;

    /**
     * Stays null until setAddressData is called; the checkbox listener skips the write while it is
     * null.
     */
    private DialogAddressRecommendations.AddressRecommendation mAddressData;

    public AddressRadioButton(Context context)
    {
        super(context);

        final int pad = UIProperties.GetPadding();

        setOrientation(HORIZONTAL);

        mRadioButton = new AppCompatRadioButton(context);
        addView(mRadioButton);

        LinearLayout vertical = new LinearLayout(context);
        vertical.setOrientation(LinearLayout.VERTICAL);
        mDescription = new TextView(context);
        mDescription.setTextColor(context.getResources().getColor(R.color.dialog_description_color));
        mDescription.setPadding(pad, 0, pad, pad);
        vertical.addView(mDescription);

        mCheckBox = new AppCompatCheckBox(context);
        vertical.addView(mCheckBox);
        // Every toggle clears the error colour set by setCheckBoxToError, whether or not address
        // data is attached.
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAddressData != null)
            {
                mAddressData.setTrusted(isChecked);
            }
            setCheckBoxToNormal();
        });
        mCheckBox.setVisibility(View.GONE);

        mDefaultCheckboxBackground = mCheckBox.getBackground();
        // The radio button's own drawable is kept to restore its visible drawable.
        mDefaultButtonDrawable = CompoundButtonCompat.getButtonDrawable(mRadioButton);

        addView(vertical);

        // A click on the description checks the radio button, which also fires any listener
        // registered through setOnCheckedChangeListener.
        mDescription.setOnClickListener(s -> mRadioButton.setChecked(true));
    }

    public void setText(@NonNull String description)
    {
        this.mDescription.setText(description);
    }

    public void setMovementMethod(@NonNull MovementMethod movementMethod)
    {
        this.mDescription.setMovementMethod(movementMethod);
    }

    /**
     * The listener is attached to the radio button only; checkbox toggles do not reach it.
     */
    public void setOnCheckedChangeListener(@NonNull CompoundButton.OnCheckedChangeListener listener)
    {
        mRadioButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Passing false swaps the drawable for the transparent colour resource.
     */
    public void showRadioButtonDrawable(boolean state)
    {
        if (state)
        {
            mRadioButton.setButtonDrawable(mDefaultButtonDrawable);
            mRadioButton.setPadding(0, 0, 0, 0);
        }
        else
        {
            mRadioButton.setButtonDrawable(R.color.transparent);
            mRadioButton.setPadding(31, 0, 0, 0); // fixed indent in place of the hidden drawable
        }
    }

    public void setSingleLine(boolean state)
    {
        mRadioButton.setSingleLine(state);
    }

    /**
     * The checkbox is enabled only while the radio button is checked.
     */
    public void setChecked(boolean state)
    {
        mRadioButton.setChecked(state);
        mCheckBox.setEnabled(state);
        setCheckBoxToNormal();
    }

    public boolean isChecked()
    {
        return mRadioButton.isChecked();
    }

    public void setCheckBoxHint(String text)
    {
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox.setHint(text);
    }

    /**
     * The checkbox follows the enabled flag directly, so setEnabled(true) enables it even when the
     * radio button is unchecked.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        mRadioButton.setEnabled(enabled);
        mCheckBox.setEnabled(enabled);
        setCheckBoxToNormal();
        super.setEnabled(enabled);
    }

    public DialogAddressRecommendations.AddressRecommendation getAddressData()
    {
        return mAddressData;
    }

    /**
     * Expects non-null data, because it is dereferenced right away. Null house number parts become
     * empty strings. For example, street "Main St", house number "5", no addition, zip "12345" and
     * city "Town" give "Main St 5 " followed by a line break and "12345 Town".
     */
    public void setAddressData(DialogAddressRecommendations.AddressRecommendation mAddressData)
    {
        this.mAddressData = mAddressData;
        final String houseNoString = this.mAddressData.getHouseNo() != null
                ? this.mAddressData.getHouseNo()
                : ""; // NON-NLS
        final String houseNoAdditionalString = this.mAddressData.getHouseNoAdditional() != null
                ? this.mAddressData.getHouseNoAdditional()
                : ""; // NON-NLS
        setText(this.mAddressData.getStreet() + " " + houseNoString + " " + houseNoAdditionalString + "\n" + this.mAddressData.getZip() + " " + this.mAddressData.getCity());
    }

    /**
     * Tints the checkbox a semi-transparent red. The tint stays until the next toggle, setChecked
     * or setEnabled.
     */
    public void setCheckBoxToError()
    {
        mCheckBox.setBackgroundColor(Color.argb(150, 255, 51, 51));
    }

    private void setCheckBoxToNormal()
    {
        mCheckBox.setBackground(mDefaultCheckboxBackground);
    }
}
