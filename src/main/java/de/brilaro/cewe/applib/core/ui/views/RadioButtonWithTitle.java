/*
 * Builds a composite row: a radio button on the left, and on the right a stack with a bold title
 * above a description in a muted colour. Clicking anywhere on the row checks the button. Checked
 * state, the change listener, the movement method and single-line mode all pass straight through
 * to the inner button. Enabling or disabling the row switches the title between its original
 * colour and the description colour.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class RadioButtonWithTitle extends LinearLayout {
    private RadioButton mRadioButton;
    private TextView mTitle;
    private TextView mDescription;
    private int activatedTextColor;

    public RadioButtonWithTitle(Context context) {
        super(context);

        int padding = UIProperties.GetPadding();

        setOrientation(HORIZONTAL);

        this.mRadioButton = new AppCompatRadioButton(context);
        this.addView(mRadioButton);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(VERTICAL);

        this.mTitle = new TextView(context);
        this.mTitle.setTypeface(null, Typeface.BOLD);
        this.mTitle.setPadding(padding, padding, padding, padding);
        // This is read before any colour is set, so it holds the theme default that
        // setEnabled(true) restores later.
        this.activatedTextColor = this.mTitle.getCurrentTextColor();
        ll.addView(mTitle);

        this.mDescription = new TextView(context);
        this.mDescription.setTextColor(context.getResources().getColor(R.color.dialog_description_color));
        this.mDescription.setPadding(padding, 0, padding, padding);
        ll.addView(mDescription);

        addView(ll);

        // A row click only ever sets checked to true and never unchecks, which is how a radio
        // button behaves.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mRadioButton.setChecked(true);
            }
        });
    }

    public void setTitle(String s) {
        mTitle.setText(s);
    }

    public void setText(String s) {
        mDescription.setText(s);
    }

    /**
     * This one and the following pass-throughs act on the radio button itself, not on the title or
     * description views.
     */
    public void setMovementMethod(MovementMethod m) {
        mRadioButton.setMovementMethod(m);
    }


    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mRadioButton.setOnCheckedChangeListener(listener);
    }

    public void setSingleLine(boolean isSingle) {
        mRadioButton.setSingleLine(isSingle);
    }

    public void setChecked(boolean checked) {
        this.mRadioButton.setChecked(checked);
    }

    public boolean isChecked() {
        return this.mRadioButton.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When disabled, the title takes the description colour. The description's own colour
        // never changes.
        if (!enabled) {
            this.mTitle.setTextColor(
                    getContext().getResources().getColor(R.color.dialog_description_color));
        } else {
            this.mTitle.setTextColor(activatedTextColor);
        }
        this.mRadioButton.setEnabled(enabled);
        // Both the inner button and the row are switched. A disabled View does not fire its click
        // listener, so a disabled row cannot check the button.
        super.setEnabled(enabled);
    }
}
