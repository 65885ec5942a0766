/*
 * Header row above the case categories that inflates its own layout into itself and shows which
 * device the models are listed for. The recognized flag decides whether the not-recognized notice
 * is visible. onMeasure forces the header to take the full width offered by its parent.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.cewefotowelt.R;

public class ViewCaseCategoryHeader extends MaskedFrameLayout {

    HtmlTextView mText;
    View mViewNotRecognized;
    View mButton;

    public ViewCaseCategoryHeader(Context context) {
        this(context, null);
    }

    public ViewCaseCategoryHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCaseCategoryHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot true, so the child ids below are looked up on this view.
        LayoutInflater.from(context).inflate(R.layout.view_case_category_header_layout, this, true);
        mText = (HtmlTextView) findViewById(R.id.text);
        mViewNotRecognized = findViewById(R.id.viewNotRecognized);
        mButton = findViewById(R.id.button);
    }

    public void setDeviceRecognized(boolean recognized){
        //here we ignore the flag
    }

    /**
     * Not recognized makes the notice VISIBLE and recognized sets it to GONE; the name is
     * formatted into mc_showing_models_for.
     */
    public void setDeviceMarketingName(String marketingName, boolean recognized){
        mViewNotRecognized.setVisibility(recognized ? GONE : VISIBLE);
        setDeviceMarketingNameInternal(marketingName);
    }

    /**
     * Treats the device as recognized, which hides the notice.
     */
    public void setDeviceMarketingName(String marketingName){
        setDeviceMarketingName(marketingName, true);
    }

    private void setDeviceMarketingNameInternal(String marketingName){
        mText.setText(getContext().getString(R.string.mc_showing_models_for, marketingName));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the offered width but makes it EXACTLY: an AT_MOST 1080px spec becomes EXACTLY
        // 1080px, so the header fills the row, while the height spec passes through unchanged.
        int spec = View.MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(spec, heightMeasureSpec);
    }
}
