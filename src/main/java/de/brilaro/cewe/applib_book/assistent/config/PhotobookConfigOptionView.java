/*
 * Compound view for one photobook configuration option. The constructor inflates a fixed layout
 * into this RelativeLayout and caches its name, choice, description and preview image children.
 * The setters then push text or resources into those children, and each text setter comes in a
 * CharSequence form and a string-resource form.
 */
package de.brilaro.cewe.applib_book.assistent.config;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.book.R;

public class PhotobookConfigOptionView extends RelativeLayout {

    private AppCompatTextView mName;
    private AppCompatTextView mChoice;
    private AppCompatTextView mDescription;
    private AppCompatImageView mImage;

    public PhotobookConfigOptionView(Context context) {
        this(context, null);
    }

    public PhotobookConfigOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain down to this one, so inflation and child lookup happen once
     * on every creation path.
     */
    public PhotobookConfigOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated views as children, which the findViewById
        // calls below rely on.
        inflate(context, R.layout.photobook_config_overview_option, this);
        mName = findViewById(R.id.config_option_name);
        mChoice = findViewById(R.id.config_option_choice);
        mDescription = findViewById(R.id.config_option_description);
        mImage = findViewById(R.id.previewImage);
    }

    public void setOptionName(final CharSequence name) {
        mName.setText(name);
    }

    public void setOptionName(@StringRes final int resId) {
        mName.setText(resId);
    }

    public void setChoice(final CharSequence choice) {
        mChoice.setText(choice);
    }

    public void setChoice(@StringRes final int resId) {
        mChoice.setText(resId);
    }

    public void setDescription(final CharSequence description) {
        mDescription.setText(description);
    }

    public void setDescription(@StringRes final int resId) {
        mDescription.setText(resId);
    }

    public void setImage(@DrawableRes final int imageResId) {
        // The preview image is the only child checked for null, so when it was not found the call
        // is skipped instead of throwing.
        if (mImage != null) {
            mImage.setImageResource(imageResId);
        }
    }
}
