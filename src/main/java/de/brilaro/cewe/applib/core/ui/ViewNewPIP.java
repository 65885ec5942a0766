package de.brilaro.cewe.applib.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.core.concurrent.Forked;

/**
 * Product information page (PIP) of a product of the start screen: the product's pictures, title,
 * size, price, description and key points, and a bottom bar whose button runs the page's next action.
 * Subclasses give the texts, pictures and article id; {@link #init()} is theirs to call once their
 * own fields exist.
 */
public abstract class ViewNewPIP extends LinearLayout {

    protected final ImageView mSlideshow;
    protected final TextView mTextHeadline;
    protected final TextView mTextSubtitle;
    protected final TextView mTextPrice;
    protected final TextView mTextInformation;
    protected final TextView mTextKeypoints;
    protected final ViewButtonNavigationBottomBar mBottomBar;
    private Runnable mNextAction;
    private int mSlide;

    public ViewNewPIP(Context context) {
        super(context);
        setOrientation(VERTICAL);
        final ScrollView scroll = new ScrollView(context);
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        scroll.addView(content);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mSlideshow = new ImageView(context);
        mSlideshow.setAdjustViewBounds(true);
        // a tap shows the next picture
        mSlideshow.setOnClickListener(v -> showSlide(mSlide + 1));
        content.addView(mSlideshow);
        mTextHeadline = addText(content, 22);
        mTextSubtitle = addText(content, 14);
        mTextPrice = addText(content, 18);
        mTextInformation = addText(content, 14);
        mTextKeypoints = addText(content, 14);

        mBottomBar = new ViewButtonNavigationBottomBar(context);
        mBottomBar.setNextButtonClickListener(v -> {
            if (mNextAction != null) {
                mNextAction.run();
            }
        });
        addView(mBottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView addText(LinearLayout parent, int sizeSp) {
        final TextView text = new TextView(getContext());
        text.setTextSize(sizeSp);
        text.setGravity(Gravity.START);
        parent.addView(text);
        return text;
    }

    private void showSlide(int index) {
        final Drawable[] pictures = getSlideshowPictures();
        if (pictures != null && pictures.length > 0) {
            mSlide = index % pictures.length;
            mSlideshow.setImageDrawable(pictures[mSlide]);
        }
    }

    /** The action of the bottom bar's button. */
    public void setNextAction(Runnable action) {
        mNextAction = action;
    }

    /** Called by the subclass once its fields exist; the texts are filled when the page is shown. */
    protected void init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTextHeadline.setText(getHeadlineText());
        mTextSubtitle.setText(getSubtitleText());
        // the price is read from the resources, which are not waited for on the main thread
        Context context = getContext();
        Forked.fork(() -> {
            String price = getPriceText(context);
            main.runLater(() -> mTextPrice.setText(price));
        });
        mTextInformation.setText(getInformationText());
        mTextKeypoints.setText(getKeypointsText());
        mBottomBar.setNextButtonText(getNextButtonText());
        mBottomBar.setNextButtonSubText(getNextButtonSubtext());
        showSlide(mSlide);
    }

    protected abstract CharSequence getNextButtonText();

    protected abstract CharSequence getNextButtonSubtext();

    protected abstract CharSequence getHeadlineText();

    protected abstract CharSequence getSubtitleText();

    protected abstract CharSequence getInformationText();

    protected abstract CharSequence getKeypointsText();

    protected abstract String getPriceText(Context context);

    protected abstract Drawable[] getSlideshowPictures();

    protected abstract int getArticleId();
}
