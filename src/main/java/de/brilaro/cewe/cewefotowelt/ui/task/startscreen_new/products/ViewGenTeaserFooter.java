/*
 * Footer view whose layout is inflated through UIController.asyncViewInit. The inflation task
 * stores the child views and hands main.run the work of copying the layout's background, setting a
 * 50 dp minimum height, adding the layout and animating its appearance; after that call it sets
 * mLoaded and wakes waiters. isLoaded blocks until the flag is set, and setText calls it first so
 * the text view exists. onMeasure measures the description on its own, and each layout pass hides
 * the description when its last visible line ends below that measured height.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;

import java.util.concurrent.atomic.AtomicBoolean;

public class ViewGenTeaserFooter extends FrameLayout implements IAsyncLoader {


    /**
     * Set once by the inflation task; it is also the monitor on which isLoaded waits and the task
     * calls notifyAll.
     */
    AtomicBoolean mLoaded = new AtomicBoolean();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkTextVisibility();
    }


    // hides the text if it does not fit into its measured height
    private void checkTextVisibility() {
        // Skips the check until inflation has assigned the views.
        if (mMainLayout == null || mHtmlText == null)
            return;

        // Finds the line at the bottom of the visible area (height plus scroll offset) and that
        // line's bottom pixel. For example, a measured height of 120 px and a line bottom of 136
        // px give GONE.
        int endLine = mHtmlText.getLayout().getLineForVertical(mHtmlText.getHeight() + mHtmlText.getScrollY());
        int endOfLastLine = mHtmlText.getLayout().getLineBottom(endLine);

        if (mMeasuredTextHeight < endOfLastLine) {
            // Visibility is changed only when it differs from the target.
            if (mHtmlText.getVisibility() != View.GONE) {
                mHtmlText.setVisibility(View.GONE);
            }
        } else {
            if (mHtmlText.getVisibility() != View.VISIBLE) {
                mHtmlText.setVisibility(View.VISIBLE);
            }
        }
    }

    ViewGroup mMainLayout;
    AppCompatTextView mHtmlText;
    AppCompatImageView mArrow;
    RelativeLayout mTextLayout;


    public ViewGenTeaserFooter(Context context) {
        this(context, null);
    }

    public ViewGenTeaserFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewGenTeaserFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        UIController.asyncViewInit(() -> {
            final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_gen_teaser_footer, null);
            mTextLayout = viewGroup.findViewById(R.id.view_gen_teaser_footer_text_content_layout);
            mHtmlText = viewGroup.findViewById(R.id.view_gen_teaser_footer_description);
            mArrow = viewGroup.findViewById(R.id.view_gen_teaser_footer_down_arrow);

            mMainLayout = viewGroup;

            main.run(() -> {
                setBackground(mMainLayout.getBackground());
                setMinimumHeight(UIProperties.dipToPix(50f));
                addView(mMainLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                UtilAnimation.animateAppearance(ViewGenTeaserFooter.this);
            });

            // Setting the flag and calling notifyAll under the monitor that isLoaded waits on
            // means a waiter cannot miss the wakeup between its check and its wait.
            synchronized (mLoaded) {
                mLoaded.set(true);
                mLoaded.notifyAll();
            }
        });
    }

    /**
     * Although it returns void, it blocks the caller until inflation has set mLoaded. Interrupts
     * are caught and the wait resumes, so interruption does not end it.
     */
    @Override
    public void isLoaded() {
        synchronized (mLoaded) {
            while (!mLoaded.get()) {
                try {
                    mLoaded.wait();
                } catch (InterruptedException ie) {
                    /* we ignore that */
                }
            }
        }
    }


    /**
     * Null or empty text hides the description and any other text shows it, though the next layout
     * pass may hide it again if it does not fit.
     */
    public void setText(String text) {
        isLoaded();

        if (text == null || text.isEmpty()) {
            mHtmlText.setVisibility(View.GONE);
        } else {
            mHtmlText.setVisibility(View.VISIBLE);
        }
        mHtmlText.setText(text);
    }

    /**
     * Applies gravity to both the text and its container. It does not call isLoaded, so it relies
     * on inflation having already assigned mHtmlText and mTextLayout.
     */
    public void setCenterTextHorizontally(boolean center) {
        if (center) {
            mHtmlText.setGravity(Gravity.CENTER_HORIZONTAL);
            mTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        } else {
            mHtmlText.setGravity(Gravity.START);
            mTextLayout.setGravity(Gravity.START);


        }
    }

    /**
     * Height of the description measured at full width, capped at 1000 px; checkTextVisibility
     * compares line bottoms against it.
     */
    int mMeasuredTextHeight;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHtmlText != null) {
            // Measures the text at exactly the parent's width and at most 1000 px tall, so with a
            // 720 px width spec the value reflects wrapping at 720 px before the regular measure
            // pass.
            mHtmlText.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
            mMeasuredTextHeight = mHtmlText.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
