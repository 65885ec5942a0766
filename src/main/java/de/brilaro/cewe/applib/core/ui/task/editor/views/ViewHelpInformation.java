/*
 * Lays out a help hint: a tilted arrow image above an explanation text, both placed at fixed dip
 * offsets from the top-left. onMeasure sizes the arrow exactly and gives the text the space left
 * to the right of and below the arrow. onLayout then places them, moving the text left if it would
 * pass the right edge. show and hide switch visibility with a fade animation.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.FittingTextView;
import de.brilaro.cewe.applib.core.R;

public class ViewHelpInformation extends ViewGroup{
    private ImageView mIvArrow;
    private FittingTextView mTvHelp;

    public ViewHelpInformation(Context ctx){
        super(ctx);
        int pad = UIProperties.GetPadding();
        setPadding(pad, pad, pad, pad);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // In landscape the text may use a third of the screen width; in portrait it may use the
        // full width.
        int maxWidth = (dm.widthPixels >= dm.heightPixels) ? dm.widthPixels / 3 : dm.widthPixels;
        int textSize = UIProperties.IsScreenSmarphone() ? 17 : 20;
        mIvArrow = new ImageView(ctx);
        mIvArrow.setId(333);
        mIvArrow.setImageResource(de.brilaro.cewe.applib.core.R.drawable.uis_editor_arrow_informations);
        mIvArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvArrow.setRotation(-30f);
        addView(mIvArrow);

        mTvHelp = new FittingTextView(ctx);
        mTvHelp.setText(R.string.pb_help_informations);
        mTvHelp.setTextSize(textSize);
        mTvHelp.setGravity(Gravity.CENTER_VERTICAL);
        mTvHelp.setTextColor(0xff000000);

        mTvHelp.setShadowLayer(1, 2, 2, 0xffffffff);
        mTvHelp.setFontSize(UIProperties.pixToDip(ctx.getResources().getDimension(de.brilaro.cewe.applib.core.R.dimen.text_size_footnote)),
                UIProperties.pixToDip(ctx.getResources().getDimension(de.brilaro.cewe.applib.core.R.dimen.text_size_small)),
                UIProperties.pixToDip(ctx.getResources().getDimension(de.brilaro.cewe.applib.core.R.dimen.text_size_small)));
        mTvHelp.setMaxWidth(maxWidth);
        mTvHelp.setEllipsize(null);
        addView(mTvHelp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        // The text starts 192 dip from the left, which is 96 dip added twice. Example at 2x
        // density with a 16 px margin, an 800 px wide view and a 500 px wide text: 384+500 = 884 >
        // 784, so nextLeft becomes 800-16-500 = 284.
        int pad = UIProperties.GetMargin();
        int top = UIProperties.dipToPix(96);
        int right = UIProperties.dipToPix(96);
        int left = right;
        left += right;
        int nextLeft = left;

        // arrow
        int nextTop = top;
        mIvArrow.layout(nextLeft, nextTop, nextLeft + mIvArrow.getMeasuredWidth(), nextTop +
                mIvArrow.getMeasuredHeight());

        // text
        nextTop += mIvArrow.getMeasuredHeight() + pad;

        nextLeft = left;
        if(nextLeft + mTvHelp.getMeasuredWidth() > getMeasuredWidth() - pad){
            // DO NOT align right vetitcal
            nextLeft = getMeasuredWidth() - pad - mTvHelp.getMeasuredWidth();
        }
        mTvHelp.layout(nextLeft, nextTop, left + mTvHelp.getMeasuredWidth(),
                nextTop + mTvHelp.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int off = 0;
        int top = UIProperties.dipToPix(96);
        int right = UIProperties.dipToPix(96);
        int left = right;

        // arrow
        int width1 = MeasureSpec.makeMeasureSpec(UIProperties.dipToPix(25), MeasureSpec.EXACTLY);
        int height1 = MeasureSpec.makeMeasureSpec(UIProperties.dipToPix(80), MeasureSpec.EXACTLY);
        mIvArrow.measure(width1, height1);

        // text
        int pad = UIProperties.GetMargin();
        // The text height limit is what remains below the arrow and margin, measured from the 96
        // dip top offset.
        top += pad + mIvArrow.getMeasuredHeight();
        right += left;
        // The text width limit is the parent width minus the 192 dip left offset; AT_MOST lets the
        // text come out narrower.
        width1 = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - (right + off),
                MeasureSpec.AT_MOST);
        height1 = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - top,
                MeasureSpec.AT_MOST);
        mTvHelp.measure(width1, height1);
    }

    /**
     * Visibility becomes GONE at once and the fade-out animation then plays on the view; it does
     * nothing unless the view is visible.
     */
    public void hide(){
        if(getVisibility() == View.VISIBLE && getVisibility() != View.GONE){
            setVisibility(View.GONE);
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setDuration(UIProperties.GetAnimationDuration());
            aa.setInterpolator(UIProperties.GetAnimationInterpolator());
            startAnimation(aa);
        }
    }

    /**
     * Returns early when already visible, so the fade-in does not restart on repeated calls.
     */
    public void show(){
        if(getVisibility() == View.VISIBLE){
            return;
        }
        setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(UIProperties.GetAnimationDuration());
        aa.setInterpolator(UIProperties.GetAnimationInterpolator());
        startAnimation(aa);
    }
}
