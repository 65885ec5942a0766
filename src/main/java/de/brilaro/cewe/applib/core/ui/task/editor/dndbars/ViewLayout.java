/*
 * Draws a thumbnail of a page layout template. It paints a background, then every image area and
 * every text area filled with a placeholder bitmap, maps them from model coordinates into the
 * view, clips the result with a rounded-corner mask and lays a contour over it. onMeasure reports
 * the size given by setSize or setWidth, so that size must be set first. setModel supplies the
 * areas and model dimensions, and setPrjOrientation, which reads those dimensions, must follow it.
 * The scale is recomputed in setModel and onSizeChanged only. The same drawing serves as the
 * drag-and-drop image.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import de.brilaro.android.core.math.UtilMathAndroid;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.resources.layout.Area;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

import java.util.ArrayList;
import java.util.List;

/**
 * View for drawing a given layout.
 */
public class ViewLayout extends View implements DnDAbleView {

    /**
     * Fixed size that onMeasure reports and the drag image uses.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Divisors in computeScale; while they are zero the scales become infinite float values.
     */
    private int mModelWidth;
    private int mModelHeight;
    private float mScaleX;
    private float mScaleY;
    /**
     * onDraw reads this list without a null check, so setModel must run before the first draw.
     */
    private List<Area> mImageAreas;
    /**
     * Text areas and free text areas together, in one list that every setModel refills.
     */
    private List<Area> mTextAreas;
    private final Bitmap mBmpImageArea;
    private final Bitmap mBmpTextBox;
    private Paint mPaintImageArea;
    /**
     * Reused for each area; fitOutsideCenter writes the crop of the placeholder bitmap into it.
     */
    private Rect mRectSrc;
    private RectF mRectDst;
    private Rect mRectBG = new Rect();
    private Paint mPaintBG;
    private Bitmap mBmpBackground;
    private Paint mPaintBmp;
    /**
     * When true, computeScale divides the view width by the model height and the view height by
     * the model width.
     */
    private boolean mSwapSize;
    private Matrix mMatrixOrientation;

    Drawable mCutout;
    Drawable mContour;


    public ViewLayout(final Context context, Bitmap imageArea, Bitmap textBox) {
        super(context);
        mBmpImageArea = imageArea;
        mBmpTextBox = textBox;
        setWillNotDraw(false);

        mPaintImageArea = new Paint();
        mPaintImageArea.setColor(Color.BLACK);
        mPaintImageArea.setStyle(Paint.Style.STROKE);
        // Starts as the whole placeholder bitmap; each area in drawLayout overwrites it.
        mRectSrc = new Rect(0, 0, imageArea.getWidth(), imageArea.getHeight());
        mRectDst = new RectF();

        mRectBG = new Rect();
        mPaintBG = new Paint();
        mPaintBG.setColor(Color.WHITE);
        mPaintBmp = new Paint();
        mPaintBmp.setAntiAlias(true);
        mPaintBmp.setFilterBitmap(true);
        mPaintBmp.setDither(true);

        mMatrixOrientation = new Matrix();

        setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());


        mCutout = getContext().getResources().getDrawable(R.drawable.view_background_cutout_round_edges_no_padding);
        mContour = getContext().getResources().getDrawable(R.drawable.view_background_contour_round_edges_no_padding);
    }

    public void setSize(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setBitmapBackground(final Bitmap bmpBackground) {
        // A null bitmap keeps the previous background. The new one is scaled to the inner size,
        // for example 200x150 with 10 px padding on every side gives 180x130; a zero or negative
        // inner size makes createScaledBitmap throw, so call setSize first.
        if (bmpBackground == null) {
            return;
        }

        mBmpBackground = Bitmap.createScaledBitmap(
                bmpBackground,
                mWidth - getPaddingLeft() - getPaddingRight(),
                mHeight - getPaddingTop() - getPaddingBottom(),
                false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Select and prepare the drawable contour.
        final Drawable cutout = mCutout;
        final Drawable contour = mContour;

        // The mask and the contour cover the whole view, padding included.
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        cutout.setBounds(rect);
        contour.setBounds(rect);


        /*
          Draw the layout masked by the cutout to get rounded edges
         */
        UtilDrawable.drawMultWithMask(
                rect.right,
                rect.bottom,
                cutout,
                canvas,
                () -> drawLayout(canvas)
        );

        /*
        Seeing as the rounded edges are transparent, the layout lies behind the contour
         */
        contour.draw(canvas);

    }

    protected void drawLayout(Canvas canvas) {

        // The white rectangle spans the inner area that computeScale stored in mRectBG. The bitmap
        // is drawn at the padding offset without scaling because it was already scaled to that
        // size.
        if (mBmpBackground == null) {
            canvas.drawRect(mRectBG, mPaintBG);
        }else{
            canvas.drawBitmap(mBmpBackground, getPaddingLeft(), getPaddingTop(), null);
        }

        canvas.save();
        // apply padding for drawing
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // scale canvas to model size
        canvas.scale(mScaleX, mScaleY);
        // Dividing by mScaleX keeps the stroke one screen pixel wide once the canvas is scaled.
        mPaintImageArea.setStrokeWidth(1.0f / mScaleX);

        int count = mImageAreas.size();
        for (int i = 0; i < count; i++) {
            final Area a = mImageAreas.get(i);

            mRectDst.set(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
            // The area is rotated into the project orientation. Widening the target by
            // mScaleX/mScaleY fits the bitmap to the area's on-screen shape: a 100x100 model area
            // with scaleX 2 and scaleY 1 shows as 200x100.
            mMatrixOrientation.mapRect(mRectDst);
            // Prescaled aspect ratio to prevent image
            // distortions and a centered position.
            UtilMathAndroid.fitOutsideCenter(
                    mBmpImageArea.getWidth(),
                    mBmpImageArea.getHeight(),
                    mRectDst.width() * (mScaleX / mScaleY),
                    mRectDst.height(),
                    mRectSrc);

            canvas.save();
            int rotation = a.getRotation();
            // The rotation is brought into 0..359, and % 180 then makes 90 and 270 identical and
            // 180 equal to 0. Example: -90 becomes 270, then 90.
            while (rotation < 0) {rotation += 360;}
            canvas.rotate(rotation % 180, mRectDst.centerX(), mRectDst.centerY());
            canvas.drawBitmap(
                    mBmpImageArea,
                    mRectSrc,
                    mRectDst,
                    mPaintBmp);
            canvas.restore();
        }

        // Text areas go through the same fit and rotation steps, using the text box bitmap.
        count = mTextAreas.size();
        for (int i = 0; i < count; i++) {
            final Area a = mTextAreas.get(i);
            mRectDst.set(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
            mMatrixOrientation.mapRect(mRectDst);
            UtilMathAndroid.fitOutsideCenter(
                    mBmpTextBox.getWidth(),
                    mBmpTextBox.getHeight(),
                    mRectDst.width() * (mScaleX / mScaleY),
                    mRectDst.height(),
                    mRectSrc);
            canvas.save();
            int rotation = a.getRotation();
            while (rotation < 0) {rotation += 360;}
            canvas.rotate(rotation % 180, mRectDst.centerX(), mRectDst.centerY());
            canvas.drawBitmap(
                    mBmpTextBox,
                    mRectSrc,
                    mRectDst,
                    mPaintBmp);
            canvas.restore();
        }

        // Undoes the padding translation and the model scale applied before the loops.
        canvas.restore();
    }

    public void setDraggingVisible(boolean visible) {
    }

    @Override
    public void drawDnD(Canvas canvas) {
        // The background is painted first, then the full draw with mask and contour.
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the result stays 0x0 until setSize or setWidth has run.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before setModel the model size is zero, so the scales stay infinite until a model is
        // set.
        computeScale(mModelWidth, mModelHeight);
    }

    private void computeScale(final int modelWidth, final int modelHeight) {
        // Example: a 300x200 view with no padding and a 3000x2000 model gives 0.1 on both axes.
        // With mSwapSize set it gives 300/2000 = 0.15 and 200/3000 ≈ 0.067.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mSwapSize) {
            mScaleX = width / (float) modelHeight;
            mScaleY = height / (float) modelWidth;
        } else {
            mScaleX = width / (float) modelWidth;
            mScaleY = height / (float) modelHeight;
        }
        mRectBG.set(getPaddingLeft(), getPaddingTop(), width + getPaddingLeft(), height + getPaddingTop());
    }

    @Override
    public int getDnDWidth() {
        return mWidth;
    }

    @Override
    public int getDnDHeight() {
        return mHeight;
    }

    @Override
    public boolean isDragable() {
        return true;
    }

    public void setModel(final Template model) {
        final Layout m = model.getLayout();

        mModelWidth = m.getWidth();
        mModelHeight = m.getHeight();
        mImageAreas = m.getImageAreas();
        // The list is created once and cleared each time, so repeated setModel calls don't add
        // areas twice.
        if(mTextAreas == null){
            mTextAreas = new ArrayList<>();
        }
        mTextAreas.clear();
        mTextAreas.addAll(m.getTextAreas());
        mTextAreas.addAll(m.getFreeTextAreas());
        // Uses the mSwapSize that is current now; a later setPrjOrientation changes the scale only
        // at the next size change.
        computeScale(mModelWidth, mModelHeight);
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setPrjOrientation(UtilWDYPPM.Orientation or) {
        mSwapSize = UtilWDYPPM.Orientation.isWidthHeightSwapped(or);
        // Rotates about the model centre using integer halves. When the sides swap, the
        // translation moves the rotated box back to the origin. Example: a 300x200 model turned
        // 90° spans x 50..250 and y -50..250; tx = -50 and ty = 50 give x 0..200 and y 0..300.
        mMatrixOrientation.setRotate(UtilWDYPPM.Orientation.getRotation(or),
                mModelWidth / 2,
                mModelHeight / 2
        );
        if (mSwapSize) {
            final float tx = (mModelHeight - mModelWidth) / 2;
            final float ty = (mModelWidth - mModelHeight) / 2;
            mMatrixOrientation.postTranslate(tx, ty);
        }

    }
}
