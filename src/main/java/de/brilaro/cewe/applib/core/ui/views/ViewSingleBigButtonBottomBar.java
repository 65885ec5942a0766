/*
 * Pins a full-width bar, which holds one inflated button, to the bottom of whatever size the
 * parent gives. onMeasure fills the offered size and measures the bar at full width and a fixed
 * height, and onLayout places it flush with the bottom. show and hide slide the bar in and out and
 * switch its visibility, which isShown reports. The remaining methods pass state and text through
 * to the button.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

/**
 * A bottom bar holding a single big button, which can be shown and hidden with a slide animation.
 */
public class ViewSingleBigButtonBottomBar extends ViewGroup {
    private Context mContext;
    private LinearLayout mBottomBarLayout;
    private Button mBigButton;

    /**
     * Holds the latest show animation so hide can cancel it.
     */
    TranslateAnimation mAnim;
    private boolean mEnabled = true;

    public ViewSingleBigButtonBottomBar(Context context){
        // The default button width is the screen width divided by 1.8. For example, 1080 px wide
        // gives 600.
        this(context,(int) (context.getResources().getDisplayMetrics().widthPixels/1.8f));
    }

    public ViewSingleBigButtonBottomBar(Context context,int buttonWidth) {
        super(context);
        mContext = context;
        float ptSize = UIProperties.pt(10, 10, 9, 8);
        int paddingTopBottom = UIProperties.dipToPix(15);
        int paddingLeftRight = UIProperties.dipToPix(25);
        mBottomBarLayout = new LinearLayout(getContext());
        mBottomBarLayout.setBackgroundColor(getContext().getResources().getColor(R.color.single_big_button_bottom_bar_background));
        mBottomBarLayout.setGravity(Gravity.CENTER);
        // The bar starts hidden, so the first show() slides it in.
        mBottomBarLayout.setVisibility(GONE);
        addView(mBottomBarLayout);
        // Inflated without a parent, so the layout params it gets come from the addView call
        // below.
        mBigButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_button, null);
        mBigButton.setTextColor(Color.WHITE);
        mBigButton.setAllCaps(false);
        // The size from UIProperties.pt is applied in points.
        mBigButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, ptSize);
        mBigButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        mBottomBarLayout.addView(mBigButton, new ViewGroup.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewCompat.setElevation(mBottomBarLayout, UIProperties.dipToPix(3));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bar's top is the container height minus the bar height. For example, a 1000 px
        // container and a 96 px bar give 904 to 1000.
        int bottomBarTop = getMeasuredHeight() - mBottomBarLayout.getMeasuredHeight();
        mBottomBarLayout.layout(0, bottomBarTop, mBottomBarLayout.getMeasuredWidth(), bottomBarTop + mBottomBarLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken as they are, whatever the mode, so the container always claims
        // the full size it is offered.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        // The bar's height is fixed by getBottomBarHeight and does not depend on the button.
        int childHeight = MeasureSpec.makeMeasureSpec(getBottomBarHeight(), MeasureSpec.EXACTLY);
        mBottomBarLayout.measure(childWidth, childHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public static int getBottomBarHeight() {
        return UIProperties.dipToPix(96, 72);
    }

    /**
     * Makes the ActionButton visible by moving it from outside the screen to inside
     */
    public void show() {
        // Returns early if the bar is already visible, so a repeated call does not restart the
        // slide.
        if (mBottomBarLayout.getVisibility() == VISIBLE) {
            return;
        }
        // Starts one bar height below its final place and moves up to it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mBottomBarLayout.getMeasuredHeight(), 0);
        mAnim=translateAnimation;
        UIProperties.SetDefaultSettingsAnimation(translateAnimation);
        mBottomBarLayout.startAnimation(translateAnimation);
        mBottomBarLayout.setVisibility(VISIBLE);
    }

    /**
     * Removes the ActionButton by moving it from inside the screen to outside.
     */
    public void hide() {
        if (mBottomBarLayout.getVisibility() == GONE) {
            return;
        }
        // Stops an unfinished show slide before the hide slide starts.
        if(mAnim!=null){
            mAnim.cancel();
        }
        // Moves from its place down by its full height.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mBottomBarLayout.getMeasuredHeight());
        UIProperties.SetDefaultSettingsAnimation(translateAnimation);
        mBottomBarLayout.startAnimation(translateAnimation);
        mBottomBarLayout.setVisibility(GONE);
    }

    /**
     * Asks if this ActionButton is showing
     *
     * @return true for showing, false for not
     */
    @Override
    public boolean isShown() {
        // Reports the bar's visibility instead of View's check of the whole ancestor chain.
        return mBottomBarLayout.getVisibility() == VISIBLE;
    }

    /**
     * These enable methods act on the button only, and the bar's visibility stays as it is.
     */
    public void enable() {
        mBigButton.setEnabled(true);
    }

    public void disable() {
        mBigButton.setEnabled(false);
    }

    public boolean enabled() {
        return mBigButton.isEnabled();
    }

    public void setOnClickActionButton(View.OnClickListener l) {
        mBigButton.setOnClickListener(l);
    }

    public void setBarBackgroundColor(int color){
        mBottomBarLayout.setBackgroundColor(color);
    }

    public void setText(String text){
        mBigButton.setText(text);
    }

    public void setTextColor(int color){
        mBigButton.setTextColor(color);
    }


}
