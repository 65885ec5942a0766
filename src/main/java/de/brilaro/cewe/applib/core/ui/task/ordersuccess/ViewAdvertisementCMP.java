/*
 * Builds, in code, a vertical panel with a fixed header image above a scroll area. The scroll area
 * holds a title, an HTML description with tappable links and a row of two raised buttons, no and
 * yes. The constructor first creates every child view and only then sets margins by screen
 * orientation, because the margin step reads the layout params that creation attached. Callers
 * supply the title, the description and the yes-button text, and attach click listeners, through
 * the public setters. The no button's text comes from a fixed string resource.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

public class ViewAdvertisementCMP extends LinearLayout {

    protected TextView             mTitle;
    protected TextView             mDescription;
    private   LinearLayout         mButtonLayout;
    private   Button               mButtonYes;
    private   Button               mButtonNo;
    private   ImageView            mHeaderView;
    protected Context              mContext;

    /**
     * Order matters here: arrangeLayoutAccordingToOrientation reads mTitle, mDescription and
     * mButtonLayout, which exist only after createGUI has run.
     */
    public ViewAdvertisementCMP(final Context ctx) {
        super(ctx);
        mContext = ctx;
        createGUI();
        arrangeLayoutAccordingToOrientation();
    }

    private void createGUI() {
        setOrientation(VERTICAL);

        // This one params object is later given to both the title and the description, so a margin
        // set on either view through setMargin applies to both.
        final LinearLayout.LayoutParams wrapMatchLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        final LinearLayout.LayoutParams wrapWrapLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, UIProperties.dipToPix(40), 1);

        // header view
        mHeaderView = new AppCompatImageView(mContext);
        mHeaderView.setImageResource(R.drawable.uis_advertisement_cmp_header);
        mHeaderView.setPadding(LayoutParams.MATCH_PARENT, 0, 0, 0);
        mHeaderView.setAdjustViewBounds(true);
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, UIProperties.dipToPix(30));
        addView(mHeaderView, params);

        // scrollable layout
        final ScrollView scrollview = new ScrollView(getContext());
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.LEFT);

        // title
        mTitle = new TextView(mContext);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        mTitle.setTextColor(mContext.getResources().getColor(R.color.photodesk_text_color));
        layout.addView(mTitle, wrapMatchLayoutParams);

        // description
        mDescription = new TextView(mContext);
        mDescription.setGravity(Gravity.CENTER_VERTICAL);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mDescription.setTextColor(mContext.getResources().getColor(R.color.photodesk_text_color));
        mDescription.setLinkTextColor(getContext().getResources().getColor(R.color.href));
        // Without LinkMovementMethod the links produced by setDescription would be drawn in the
        // link color but would not react to taps.
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        mDescription.setPadding(2 * UIProperties.GetPadding(), UIProperties.GetPadding(), 2 * UIProperties.GetPadding(), UIProperties.GetPadding());
        layout.addView(mDescription, wrapMatchLayoutParams);

        // button layout
        final LinearLayout.LayoutParams wrapWeightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        mButtonLayout = new LinearLayout(getContext());
        mButtonLayout.setOrientation(HORIZONTAL);
        mButtonLayout.setPadding(0, 0, 0, 0);
        layout.addView(mButtonLayout, wrapWeightLayoutParams);

        scrollview.addView(layout, new LayoutLinear.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // add layout to view
        addView(scrollview, new LayoutLinear.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // buttons
        // button no
        mButtonNo = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_navigation_button, null);
        mButtonNo.setText(R.string.cmp_advertisement_button_no);
        mButtonNo.setGravity(Gravity.CENTER);
        mButtonNo.setTextColor(Color.WHITE);
        mButtonNo.setMaxLines(2);
        mButtonNo.setPadding(2 * UIProperties.GetPadding(), UIProperties.GetPadding(), 2 * UIProperties.GetPadding(), UIProperties.GetPadding());
        // Both buttons get a width of 2 px and a weight of 0.5, so the row's leftover width is
        // split evenly and each button takes about half of the row.
        mButtonLayout.addView(mButtonNo, new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT, 0.5f));

        // button yes
        mButtonYes = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_navigation_button, null);
        // This label shows until setButtonYesText is called.
        mButtonYes.setText("...");
        mButtonYes.setGravity(Gravity.CENTER);
        mButtonYes.setTextColor(Color.WHITE);
        mButtonYes.setMaxLines(2);
        mButtonYes.setPadding(2 * UIProperties.GetPadding(), UIProperties.GetPadding(), 2 * UIProperties.GetPadding(), UIProperties.GetPadding());
        mButtonLayout.addView(mButtonYes, new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT, 0.5f));
    }

    public void setTitleText(final String title) {
        mTitle.setText(title);
    }

    /**
     * There are two overloads, one taking a string resource id and one taking literal text; both
     * replace the current label.
     */
    public void setButtonYesText(final int id) {
        mButtonYes.setText(id);
    }

    public void setButtonYesText(final String t) {
        mButtonYes.setText(t);
    }

    /**
     * Parsed as HTML in compact mode, with no image getter and a CustomTagHandler for extra tags;
     * links become tappable through the movement method set in createGUI.
     */
    public void setDescription(final String description) {
        Spanned spanned = WDYHtml.fromHtml(description, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
        mDescription.setText(spanned);
    }

    public void setButtonYesListener(final OnClickListener listener) {
        mButtonYes.setOnClickListener(listener);
    }

    public void setButtonNoListener(final OnClickListener onButtonNo) {
        mButtonNo.setOnClickListener(onButtonNo);
    }

    /**
     * Only the bottom margin uses verticalMargin; the top margin stays 0. In portrait on a screen
     * 1080 px wide, the bottom margin is 1080/24 = 45 px and each side gets one UIProperties
     * padding. In landscape on a screen 1080 px high, the bottom margin is 45 px and each side
     * gets 1080/12 = 90 px. These values are computed once, in the constructor.
     */
    private void arrangeLayoutAccordingToOrientation() {
        final int heightInPx = mContext.getResources().getDisplayMetrics().heightPixels;
        final int widthInPx = mContext.getResources().getDisplayMetrics().widthPixels;
        int verticalMargin;
        int horizontalMargin;
        if (!UtilOrientation.isDeviceInLandscapeMode(mContext)) {
            verticalMargin = widthInPx / 24;
            horizontalMargin = UIProperties.GetPadding();
        } else {
            verticalMargin = heightInPx / 24;
            horizontalMargin = heightInPx / 12;
        }
        setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin, mTitle, mDescription, mButtonLayout);
    }

    public static void setMargins(final int left, final int top, final int right, final int bottom, final View... views) {
        for (final View v : views) {
            setMargin(v, left, top, right, bottom);
        }
    }

    /**
     * Views whose layout params are not MarginLayoutParams, including views with no params yet,
     * are skipped silently; for the rest, requestLayout makes the new margins take effect in the
     * next layout pass.
     */
    public static void setMargin(final View v, final int left, final int top, final int right, final int bottom) {
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            final MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
}
