/*
 * Draws a product rectangle to scale beside a reference figure, with two hands holding the
 * product's bottom corners. The constructor starts a background thread that renders three SVG raw
 * resources into bitmaps, sets the reference metrics and edge offsets, sets mInited, and then
 * posts a relayout to the main looper. onMeasure turns the chosen real-world width into a
 * meters-per-pixel factor and derives from it the figure's position and scale, the product bounds
 * and the hand positions. onDraw only paints those stored results, so every size change must pass
 * through a layout pass first.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.utils.TextDrawable;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.core.math.Vec2f;
import de.brilaro.core.math.Vec2i;

/**
 * Draws a visualisation of the product size.
 */
public class ViewSizeVisualization extends View {
    private float mSizeReferenceProductBaselineMeters; // product baseline, measured from the top of the reference picture
    private float mSizeReferenceWidthMeters; // real world width of the reference person
    private float mSizeReferenceAspect;
    private Bitmap mSizeReference; // reference size picture (person)
    private Vec2i mSizeReferencePos;  // position, in pixels
    private float mSizeReferenceScale; // berechnetes richtiges scale
    private Vec2f mProductSizeMeters;
    private Drawable mProductDrawable; // background, border and optional text
    private Bitmap mLeftHand;
    private Vec2f mLeftHandEdge;
    private Vec2i mLeftHandPos; // updaten aus der position und skalierung
    private Bitmap mRightHand;
    private Vec2f mRightHandEdge;
    private Vec2i mRightHandPos; // updaten aus der position und skalierung
    /**
     * Minimum real-world height, in meters, the view must show so the whole figure fits; the
     * loader writes the same 1.6 again.
     */
    private float mPresenterMinHeight = 1.6f;

    /**
     * Created lazily in post(), bound to the main looper.
     */
    Handler mMainHandler;

    /**
     * Written by the loader thread and read on the main thread, so it is volatile; it is set only
     * after all bitmaps and edge offsets are assigned, so the guards in onMeasure and onDraw keep
     * those fields from being read while null.
     */
    private volatile boolean mInited = false;


    /**
     * Lower bound for the horizontal span, so a small product is not blown up to fill the view.
     */
    private static final float MIN_WIDTH_METERS = 1.2f;

    public ViewSizeVisualization(Context context) {
        super(context);

        mProductSizeMeters = new Vec2f();
        mSizeReferencePos = new Vec2i();

        setDrawingCacheEnabled(false);
        setupSizeReference();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mInited) {
            return;
        }

        int height_px = getMeasuredHeight();
        // Padding is removed on both sides; the figure is placed within this reduced width.
        int width_px = getMeasuredWidth() - UIProperties.GetPadding() * 2; // horizontal for scale and "exceeds image"

        if (height_px <= 0 || width_px <= 0) // view not laid out yet
            return;


        // Starts from the figure's width, or a wider product; see chooseWidthInMeters.
        float chosen_width_in_meters = chooseWidthInMeters();
        float presenter_min_height_meters = mPresenterMinHeight;

        // reference picture has a minimum height to choose
        if (chosen_width_in_meters / width_px * height_px < presenter_min_height_meters) {
            // Widens the span until the visible height reaches the minimum, e.g. width_px 1000,
            // height_px 500, chosen 1.2 m shows only 0.6 m of height, so chosen becomes 1000 / 500
            // * 1.6 = 3.2 m.
            chosen_width_in_meters = (1.0f * width_px / height_px * presenter_min_height_meters);
        }

        // One factor for both axes keeps proportions, e.g. 3.2 m / 1000 px = 0.0032 m per pixel.
        float meters_per_pixel = chosen_width_in_meters / width_px;

        // Figure height from its width and aspect (width / height), e.g. 0.68 / 0.4 = 1.7 m.
        float reference_h_m = mSizeReferenceWidthMeters / mSizeReferenceAspect;

        // bottom/center the picture
        mSizeReferencePos.x = (int) ((width_px - mSizeReferenceWidthMeters / meters_per_pixel) / 2);
        // Places the figure's bottom edge on the view's bottom edge.
        mSizeReferencePos.y = height_px - (int) ((mSizeReferenceWidthMeters / mSizeReferenceAspect) / meters_per_pixel);
        // Bitmap scale that gives the figure its real width on screen, e.g. 0.68 / 0.0032 = 212.5
        // px divided by the bitmap width.
        mSizeReferenceScale = (mSizeReferenceWidthMeters / meters_per_pixel) / mSizeReference.getWidth();

        // center and bottom fix the product
        if (mProductDrawable != null) {
            int pr_width = (int) (mProductSizeMeters.x / meters_per_pixel);
            int pr_height = (int) (mProductSizeMeters.y / meters_per_pixel);


            // The product is centered across the full measured width.
            int p_left =  (this.getMeasuredWidth() - pr_width) / 2;
            // The figure's top in pixels plus the baseline offset; this is the product's vertical
            // center line.
            int p_top = (int) (this.getMeasuredHeight() + ((-reference_h_m + mSizeReferenceProductBaselineMeters) / meters_per_pixel));


            // Bounds extend half the product height above and below the baseline.
            mProductDrawable.setBounds(p_left, p_top - pr_height / 2, p_left + pr_width, p_top + pr_height / 2);

            if (mLeftHand != null) {
                // Places the left hand bitmap so the point mLeftHandEdge (meters from its
                // top-left) lands on the product's bottom-left corner.
                mLeftHandPos = new Vec2i((int) (p_left - mLeftHandEdge.x / meters_per_pixel), (int) (p_top + pr_height / 2 - mLeftHandEdge.y / meters_per_pixel));

            }
            if (mRightHand != null) {
                // Same for the right hand, anchored at the product's bottom-right corner.
                mRightHandPos = new Vec2i((int) (p_left + pr_width - mRightHandEdge.x / meters_per_pixel), (int) (p_top + pr_height / 2 - mRightHandEdge.y / meters_per_pixel));

            }

        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!mInited){
            return;
        }

        canvas.save();
        try {
            // draw reference picture
            if (mSizeReference != null) {
                // Bitmap filtering smooths the scaled bitmaps.
                Paint p = new Paint();
                p.setFilterBitmap(true);
                canvas.save();
                try {
                    canvas.translate(mSizeReferencePos.x, mSizeReferencePos.y);
                    canvas.scale(mSizeReferenceScale, mSizeReferenceScale);
                    canvas.drawBitmap(mSizeReference, 0, 0, p);
                } finally {
                    canvas.restore();
                }
                // draw product
                if (mProductDrawable != null) {
                    // Drawn after the figure, so it covers it; its bounds come only from
                    // onMeasure.
                    mProductDrawable.draw(canvas);
                }

                // draw hands
                if (mLeftHandPos != null) {
                    canvas.save();
                    try {
                        canvas.translate(mLeftHandPos.x, mLeftHandPos.y);
                        // Hands use the figure's scale, so they keep the same real-world size as
                        // the body.
                        canvas.scale(mSizeReferenceScale, mSizeReferenceScale);
                        canvas.drawBitmap(mLeftHand, 0, 0, p);
                    } finally {
                        canvas.restore();
                    }
                }
                if (mRightHandPos != null) {
                    canvas.save();
                    try {
                        canvas.translate(mRightHandPos.x, mRightHandPos.y);
                        canvas.scale(mSizeReferenceScale, mSizeReferenceScale);
                        canvas.drawBitmap(mRightHand, 0, 0, p);
                    } finally {
                        canvas.restore();
                    }
                }
            }


        } finally {
            canvas.restore();
        }

    }


    protected float chooseWidthInMeters() {
        float width_in_meters = mSizeReferenceWidthMeters;
      // A product wider than the figure widens the span to its width plus 0.1 m, e.g. 2.0 m gives
      // 2.1 m; a reset product (width -1) never triggers this.
      if (width_in_meters < mProductSizeMeters.x) { // extend by a bit ,then
            width_in_meters = mProductSizeMeters.x + 0.1f;
        }
        // E.g. the 0.68 m figure alone is raised to 1.2 m.
        if (width_in_meters < MIN_WIDTH_METERS) {
            width_in_meters = MIN_WIDTH_METERS;
        }
        return width_in_meters;
    }


    /**
     * A rect shape eventually with text will be created
     *
     * @param width_in_meters
     * @param height_in_meters
     * @param optionalText
     * @return drawable with given sizes and optional text
     */
    protected Drawable createProductDrawable(float width_in_meters, float height_in_meters, String optionalText) {
         // layer=backgound + border + text drawable
            final LayerDrawable ld;

            // background
            ShapeDrawable bgDrawable;
            // The drawable gets no intrinsic size here; its pixel size comes only from setBounds
            // in onMeasure.
            bgDrawable = new ShapeDrawable() {
                @Override
                protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
                    super.onDraw(shape, canvas, paint);
                }
            };
            bgDrawable.setShape(new RectShape());
            // If the color isn't set, the shape uses black as the default.
            bgDrawable.getPaint().setStyle(Paint.Style.FILL);
            // Opaque white fill.
            bgDrawable.getPaint().setColor(0xFFFFFFFF);

            // rand rahmen um drawable
            ShapeDrawable borderDrawable = new ShapeDrawable() {
                @Override
                protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
                    super.onDraw(shape, canvas, paint);
                }
            };
            borderDrawable.setShape(new RectShape());
            borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
            // Grey 1 px outline drawn over the fill.
            borderDrawable.getPaint().setColor(0xFF888888);
            borderDrawable.getPaint().setStrokeWidth(1f);

            // drawable for text
            TextDrawable textDrawable = null;
            // Text layer is built only when text is given.
            if (optionalText != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                textDrawable = new TextDrawable(optionalText, 0);
                textDrawable.setTextColor(getContext().getResources().getColor(R.color.textDarkGray));
            }

            // create layered drawable
            ld = new LayerDrawable(new Drawable[]{bgDrawable, borderDrawable, textDrawable});
            return ld;
    }


    /**
     * Sets the product size for displaying
     *
     * @param width_in_meters
     * @param height_in_meters
     * @param optionalText may be null
     */
    public void setProductSize(float width_in_meters, float height_in_meters, String optionalText) {

        // A non-positive width hides the product and hands; the -1 size keeps chooseWidthInMeters
        // from widening the span.
        if (width_in_meters <= 0) { // reset -> hide
            mProductDrawable = null;
            mProductSizeMeters = new Vec2f(-1, -1);
            mLeftHandPos = null;
            mRightHandPos = null;
        } else {
            mProductDrawable = createProductDrawable(width_in_meters, height_in_meters, optionalText);
            mProductSizeMeters = new Vec2f(width_in_meters, height_in_meters);
        }
        // A layout is requested, because new product bounds are computed only in the measure
        // pass.
        requestLayout();
        // Repaints with the positions computed by the requested layout.
        invalidate();
    }


    protected void setReferencePicture(Bitmap picture, float width_in_meters, float product_baseline_from_top_in_meters) {
        mSizeReference = picture;
        // Aspect is width / height, e.g. a 200 x 500 bitmap gives 0.4.
        mSizeReferenceAspect = picture.getWidth() * 1f / picture.getHeight();
        mSizeReferenceProductBaselineMeters = product_baseline_from_top_in_meters;
        mSizeReferenceWidthMeters = width_in_meters;
    }


    protected void setupSizeReference() {
        // SVG parsing and rendering run off the main thread; results reach the UI only through the
        // posted relayout.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    SVG svg = SVG.getFromInputStream(getContext().getResources().openRawResource(R.raw.presenter_body));

                    // Bitmap sized to the SVG view box, rounded up to whole pixels.
                    Bitmap sb = Bitmap.createBitmap((int) Math.ceil(svg.getDocumentViewBox().width()), (int) Math.ceil(svg.getDocumentViewBox().height()), Bitmap.Config.ARGB_4444);
                    svg.renderToCanvas(new Canvas(sb));
                    // The figure counts as 0.68 m wide, with the product baseline 0.87 m below its
                    // top.
                    setReferencePicture(sb, .68f, 0.87f);
                    mPresenterMinHeight = 0.8f*2;
                } catch (SVGParseException e) {
                    // A parse failure is rethrown unchecked, ending the loader before mInited is
                    // set.
                    throw new RuntimeException(e);
                }

                try {
                    SVG svg = SVG.getFromInputStream(getContext().getResources().openRawResource(R.raw.presenter_hand_left));
                    Bitmap sb = Bitmap.createBitmap((int) Math.ceil(svg.getDocumentViewBox().width()), (int) Math.ceil(svg.getDocumentViewBox().height()), Bitmap.Config.ARGB_4444);
                    svg.renderToCanvas(new Canvas(sb));
                    // Offset in meters, within the hand image, of the point that touches the
                    // product's corner.
                    mLeftHandEdge = new Vec2f(0.0326f, 0.1033f);
                    mLeftHand = sb;
                } catch (SVGParseException e) {
                    throw new RuntimeException(e);
                }
                try {
                    SVG svg = SVG.getFromInputStream(getContext().getResources().openRawResource(R.raw.presenter_hand_right));
                    Bitmap sb = Bitmap.createBitmap((int) Math.ceil(svg.getDocumentViewBox().width()), (int) Math.ceil(svg.getDocumentViewBox().height()), Bitmap.Config.ARGB_4444);
                    svg.renderToCanvas(new Canvas(sb));
                    mRightHandEdge = new Vec2f(0.0943f, 0.1015f);
                    mRightHand = sb;
                    // Set last, after every bitmap and edge offset is in place.
                    mInited = true;
                    ViewSizeVisualization.this.post(() -> {
                        // forceLayout clears the cached measurement, so onMeasure runs again even
                        // if the view size is unchanged.
                        ViewSizeVisualization.this.forceLayout();
                        ViewSizeVisualization.this.requestLayout();
                        ViewSizeVisualization.this.invalidate();
                    });
                } catch (SVGParseException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();


    }

    @Override
    public boolean post(Runnable action) {
        // Always posts to the main looper, so this can be called from the loader thread.
        if (mMainHandler == null) {
            // Bound to the main looper, so posting works even from the loader thread.
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler.post(action);
    }

}
