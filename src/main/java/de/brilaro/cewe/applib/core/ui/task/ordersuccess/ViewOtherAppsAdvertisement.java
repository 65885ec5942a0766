/*
 * Builds a vertical panel on a light background: a header area that shows one foreground image,
 * and below it a centered text link that stays hidden until link text is set. The header height
 * comes from the screen height, and the header container passes its measure specs and bounds
 * straight to its only child, the image. setLinkText parses HTML and adds spans that turn off link
 * underlines. setLinkClickListener switches the text from per-link taps to a single click handler
 * for the whole view.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

public class ViewOtherAppsAdvertisement extends LinearLayout {

    private Context     mContext;
    private ViewGroup   mHeaderView;
    private LinearLayout   mFooterView;
    private TextView    mLinkToOtherAppView;
    private ViewImage2 mHeaderViewImageForeground;

    public ViewOtherAppsAdvertisement(final Context context) {
        super(context);
        mContext = context;
        setBackgroundColor(context.getResources().getColor(R.color.light_background));
        final float linkTextSize = UIProperties.pt(12, 9, 8, 7);
        // hp is a tenth of the screen height; 1920 px gives 192, so the link padding below becomes
        // 96 px on three sides and 192 px at the bottom.
        final int hp = context.getResources().getDisplayMetrics().heightPixels / 10;
        setOrientation(LinearLayout.VERTICAL);
        // This anonymous container reads mHeaderViewImageForeground during measure and layout; the
        // field is assigned a few lines later, still inside the constructor, before any layout
        // pass can run.
        mHeaderView = new ViewGroup(getContext()) {

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mHeaderViewImageForeground.layout(l, t, r, b);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                mHeaderViewImageForeground.measure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // The header has a fixed height computed once; on a screen 1920 px high that is 1920 / 2.5
        // = 768 px.
        final ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, getHeaderViewHeight());
        addView(mHeaderView, headerParams);

        mHeaderViewImageForeground = new ViewImage2(getContext());
        mHeaderViewImageForeground.setScaleTypeFitInside();
        mHeaderView.addView(mHeaderViewImageForeground);

        mFooterView = new LinearLayout(getContext()) ;
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        addView(mFooterView);

        mLinkToOtherAppView = new AppCompatTextView(getContext());
        mLinkToOtherAppView.setGravity(Gravity.CENTER);
        mLinkToOtherAppView.setTextSize(TypedValue.COMPLEX_UNIT_PT, linkTextSize);
        mLinkToOtherAppView.setTextColor(getContext().getResources().getColor(R.color.photodesk_text_color));
        mLinkToOtherAppView.setLinkTextColor(getContext().getResources().getColor(R.color.href));
        mLinkToOtherAppView.setMovementMethod(LinkMovementMethod.getInstance());
        mFooterView.addView(mLinkToOtherAppView);
        mLinkToOtherAppView.setPadding(hp / 2, hp / 2, hp / 2, hp);
        // Stays hidden until setLinkText makes it visible.
        mLinkToOtherAppView.setVisibility(GONE);
    }

    public int getHeaderViewHeight() {
        return (int) (mContext.getResources().getDisplayMetrics().heightPixels / 2.5f);
    }


    public void setHeaderViewImageForegroundPadding(final int start, final int top, final int end, final int bottom) {
        if (mHeaderViewImageForeground != null) mHeaderViewImageForeground.setPadding(start, top, end, bottom);
    }

    public void setHeaderImageForeground(final int resId) {
        if (mHeaderViewImageForeground != null) mHeaderViewImageForeground.setImage(resId);
    }


    /**
     * Over each link's range, an extra URLSpan with the same URL is added whose draw state turns
     * underlining off; the original span stays in the text. The cast relies on the parsed result
     * being Spannable.
     */
    public void setLinkText(String s) {
        if (mLinkToOtherAppView != null) {
            Spanned spanned = WDYHtml.fromHtml(s, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
            URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : spans) {
                URLSpan noUnderline = new URLSpan(span.getURL()) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                ((Spannable) spanned).setSpan(noUnderline, spanned.getSpanStart(span), spanned.getSpanEnd(span), 0);
            }
            mLinkToOtherAppView.setText(spanned);
            mLinkToOtherAppView.setVisibility(VISIBLE);
        }
    }

    /**
     * With the movement method removed, taps no longer go to individual links but to this listener
     * for the whole text view; a later setLinkText does not restore the movement method.
     */
    public void setLinkClickListener(View.OnClickListener listener) {
        if (mLinkToOtherAppView != null) {
            mLinkToOtherAppView.setMovementMethod(null);
            mLinkToOtherAppView.setOnClickListener(listener);
        }
    }
}
