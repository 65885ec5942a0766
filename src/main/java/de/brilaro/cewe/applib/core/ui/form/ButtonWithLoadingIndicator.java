/*
 * A horizontal row made of a hidden ViewPleaseWait indicator followed by a button inflated from
 * the raised_button layout. setViewState maps each of three states to an enabled flag and an
 * indicator visibility. setEnabled swaps the button's background between the original and a tinted
 * copy. Text and click listeners are forwarded to the inner button.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.applib.core.R;

public class ButtonWithLoadingIndicator extends LinearLayout
{

    ViewPleaseWait mLoadingIndicator;
    Button mButton;
    Drawable mDefaultBackground;
    Drawable mDisabledBackground;

    public ButtonWithLoadingIndicator(Context context)
    {
        super(context);
        init(context);
    }

    public ButtonWithLoadingIndicator(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ButtonWithLoadingIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        setOrientation(HORIZONTAL);
        final int paddingPix = UIProperties.dipToPix(2);
        // The indicator is 40dp square. The value 13 is passed through to ViewPleaseWait
        // unchanged.
        mLoadingIndicator = new ViewPleaseWait(context, UIProperties.dipToPix(40), UIProperties.dipToPix(40), 13);
        mLoadingIndicator.setVisibility(GONE);
        mLoadingIndicator.setPadding(paddingPix, paddingPix, paddingPix, paddingPix);
        LayoutParams loadingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.rightMargin = UIProperties.GetMargin();
        addView(mLoadingIndicator, loadingLayoutParams);

        // Inflates with attachToRoot false, so the layout parameters come from this row while the
        // view is added explicitly on the next line.
        mButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_button, this, false);
        addView(mButton);


        mDefaultBackground = mButton.getBackground();
        // The copy is made through the constant state and mutated, so the colour filter changes
        // only the copy and leaves the default background untouched.
        mDisabledBackground = mDefaultBackground.getConstantState().newDrawable().mutate();
        // A MULTIPLY filter with the disabled text colour tints the copy that is shown while the
        // button is disabled.
        mDisabledBackground.setColorFilter(getContext().getResources().getColor(R.color.text_color_disabled), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (enabled)
        {
            mButton.setBackground(mDefaultBackground);
        }
        else
        {
            mButton.setBackground(mDisabledBackground);
        }
        mButton.setEnabled(enabled);
        mLoadingIndicator.setEnabled(enabled);

    }

    public void setText(String text)
    {
        mButton.setText(text);
    }

    public void setText(int textId)
    {
        mButton.setText(textId);
    }

    /**
     * Only clicks on the inner button reach the listener; the row and the indicator do not forward
     * clicks.
     */
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        mButton.setOnClickListener(listener);
    }

    /**
     * ENABLED gives an enabled button with the indicator hidden. DISABLED_LOADING gives a disabled
     * button with the indicator visible. DISABLED gives a disabled button with the indicator
     * hidden.
     */
    public void setViewState(ViewState viewState)
    {
        switch (viewState)
        {
            case ENABLED:
                setEnabled(true);
                mLoadingIndicator.setVisibility(GONE);
                break;
            case DISABLED_LOADING:
                setEnabled(false);
                mLoadingIndicator.setVisibility(VISIBLE);
                break;
            case DISABLED:
                setEnabled(false);
                mLoadingIndicator.setVisibility(GONE);
                break;
        }
    }

    public enum ViewState
    {
        ENABLED,
        DISABLED_LOADING,
        DISABLED
    }

}
