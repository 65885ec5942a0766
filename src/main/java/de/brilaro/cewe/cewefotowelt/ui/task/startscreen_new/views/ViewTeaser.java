/*
 * Teaser header whose content is inflated off the main thread. setup inflates the layout, finds
 * the image and partner logo, and installs them as a hidden header on the main thread. It then
 * signals mLoaded. Each public accessor calls isLoaded, which blocks on that signal, so mImage and
 * mPartnerLogo are set before use. The teaser appears with an animation on the first small image
 * load, and onMeasure sizes it to the height of its grandparent scroll view.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.core.concurrent.SimpleCondition;

public class ViewTeaser extends ViewHeaderFooter implements IAsyncLoader {

    ViewResourceImage mImage;
    ImageView mPartnerLogo;
    ViewGroup mImageAndDecorations; // all static content in teaser incl. logo and texts
    /**
     * Signaled at the end of the async setup; isLoaded waits on it.
     */
    SimpleCondition mLoaded = new SimpleCondition();


    public ViewTeaser(Context context) {
        this(context, null);
    }

    public ViewTeaser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTeaser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        UIController.asyncViewInit(() -> {
            mImageAndDecorations = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_teaser_header, null);

            mImage = (ViewResourceImage) mImageAndDecorations.findViewById(R.id.view_teaser_header_image);
            mPartnerLogo = (ImageView) mImageAndDecorations.findViewById(R.id.view_teaser_header_image_partner_logo);

            // Calls the superclass version directly, because the overridden isLoaded here would
            // wait on mLoaded, which is only signaled at the end of this same block.
            ViewTeaser.super.isLoaded();

            mImage.setOnImageLoaded(new ViewResourceImage.OnImageLoaded() {
                // Ensures the view is shown and animated only on the first small image, not on
                // later loads.
                boolean first = true;

                @Override
                public void onSmallImageLoaded(ViewResourceImage v, Bitmap smallImage) {
                    if (first) {
                        main.run(() -> {
                            ViewTeaser.this.setVisibility(VISIBLE);
                            UtilAnimation.animateAppearance(ViewTeaser.this);
                        });
                        first = false;
                    }
                }

                @Override
                public void onFullImageLoaded(ViewResourceImage v, Bitmap fullImage) {

                }
            });

            main.run(() -> {
                // Kept invisible until the first small image arrives, then shown by the image
                // callback.
                ViewTeaser.this.setVisibility(View.INVISIBLE);
                setFooterDefaultPadding();
                setHeader(mImageAndDecorations);
                setBackgroundColor(getContext().getResources().getColor(R.color.white));
            });

            mLoaded.signal();
        });


    }


    /**
     * Waits until content is initialized
     */
    @Override
    public void isLoaded() {
        super.isLoaded();
        // Waits without giving up on interrupts, so callers always see the inflated content
        // afterwards.
        mLoaded.awaitUninterruptibly();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An unspecified height is turned into an exact one of the given size, so the header is
        // not measured as unbounded.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }

        final ViewParent grandParent = getParent().getParent();

        // When the grandparent is a FixedScrollView with a measured height, e.g. 1200 px, the
        // teaser is measured at exactly 1200 px and so fills the visible scroll area.
        if (grandParent instanceof FixedScrollView) {
            FixedScrollView teaser = (FixedScrollView) grandParent;
            int height = teaser.getMeasuredHeight();
            if (height != 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setFooterDefaultPadding() {
        isLoaded();
        // Footer padding is 6 dip left and right, 12 dip top and 16 dip bottom, converted to
        // pixels.
        getFooterFrame().setPadding(UIProperties.dipToPix(6), UIProperties.dipToPix(12), UIProperties.dipToPix(6), UIProperties.dipToPix(16));
    }

    public ViewResourceImage getImage() {
        isLoaded();
        return mImage;
    }

    public void setImage(int imageResId) {
        isLoaded();
        getImage().setImageResource(imageResId);
    }

    public void setImagePartnerLogo(Bitmap bmp) {
        isLoaded();
        // A null bitmap hides the logo entirely; otherwise it is animated in and shown.
        if (bmp == null) {
            mPartnerLogo.setVisibility(View.GONE);
        } else {
            UtilAnimation.animateAppearance(mPartnerLogo);
            mPartnerLogo.setVisibility(View.VISIBLE);
            mPartnerLogo.setImageBitmap(bmp);
        }
    }

    public void setParentScrollToController(IParentScrollController scrollHandler) {
        isLoaded();
        // scroll past the teaser on click
        setOnClickListener(v -> {
            // A click scrolls the parent to the grandparent's height, which is just past the
            // teaser since onMeasure gives it that same height.
            scrollHandler.scrollToPosition(0, ((ViewGroup) ViewTeaser.this.getParent().getParent()).getHeight(), true);
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

}
