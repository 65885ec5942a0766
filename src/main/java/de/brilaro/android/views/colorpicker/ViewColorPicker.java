/*
 * Builds a color picker from a vertical hue strip with a cursor on each side, a square
 * saturation/value field, an optional opacity slider, a swatch for the new color and a favorites
 * list. A single HSV array is the shared state. Hue touches, the field callbacks (update,
 * setColor) and setOldColor write it, then push the derived color to the field, swatch, favorites,
 * opacity slider and markers. Alpha is never stored in the HSV array; getColor merges in the
 * slider's value. Markers can only be placed once sizes are known, so the first onLayout after
 * construction or setOldColor calls setInitialColor.
 */
package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.R;

/**
 * Lays its children out in one row and serves as the callback target for both the favorites list
 * and the saturation/value field.
 */
public class ViewColorPicker extends ViewGroup implements FavoriteColorsListView.FavColorListener,
        ColorPickView.SatValListener {

    /**
     * Receives the color including alpha after a hue touch, a field update or an opacity change.
     */
    public interface Listener {
        void onColorChanged(int color);
    }

    private CursorView mCursorViewL;
    private CursorView mCursorViewR;
    private NewCurrentColorView mNewCurrentColor;
    private ImageView mHueView;
    private ColorPickView mSatValView;
    private FavoriteColorsListView mFavColorsView;
    private OpacityPicker mOpacityPicker;
    private Context mContext;
    private boolean mIsPurePicker;
    private boolean mWithOpacitySlider;

    /**
     * Holds hue in degrees in [0,360), saturation and value in [0,1], as filled by
     * Color.colorToHSV; alpha is dropped.
     */
    final float[] currentColorHsv = new float[3];

    /**
     * The starting color returned by getOldColor; picks in the field or hue strip do not change
     * it.
     */
    private int mOldColor;
    private int mTextColor;

    private RecentColorController mRecentcolorController;

    /**
     * True until a layout pass has placed the cursors and target; setOldColor sets it again.
     */
    private boolean mLayoutFirstTime = true;
    private Listener mListener;

    public ViewColorPicker(Context context, RecentColorController rcc,
            int oldColor,
            int textColor) {
        this(context, rcc, oldColor, textColor, false);
    }

    /**
     * An oldColor of -1, which as an ARGB int is opaque white, is taken as "no color" and replaced
     * by red.
     */
    public ViewColorPicker(Context context, RecentColorController rcc,
            int oldColor, int textColor,
            boolean withOpacitySlider) {
        super(context);
        mRecentcolorController = rcc;
        mWithOpacitySlider = withOpacitySlider;
        if (oldColor != -1) {
            Color.colorToHSV(oldColor, currentColorHsv);
            mOldColor = oldColor;
        } else {
            Color.colorToHSV(Color.RED, currentColorHsv);
            mOldColor = Color.RED;
        }

        mTextColor = textColor;
        mContext = getContext();
        // setupUI reads mOldColor and mWithOpacitySlider to build the opacity slider, so both must
        // be assigned before this call.
        setupUI();
    }

    /**
     * Resets the HSV state and the first-layout flag, so cursor and target move only on the next
     * layout pass; the swatch shows the new color with the slider's alpha, or 255 without a
     * slider.
     */
    public void setOldColor(int color) {
        Color.colorToHSV(color, currentColorHsv);
        mLayoutFirstTime = true;
        mSatValView.setHue(getHue());
        mNewCurrentColor.setColor(getColorWithAlpha());
        mOldColor = color;
        if (mOpacityPicker != null)
            mOpacityPicker.setBaseColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int minMargin = UIProperties.GetMarginMin();

        int currentX = getPaddingLeft();

        int y = getPaddingTop();

        // The cursor views start at the top edge (0) and extend past the top padding, unlike the
        // other children, which start at the padding.
        mCursorViewL.layout(currentX, 0, currentX + mCursorViewL.getMeasuredWidth(),
                0 + mCursorViewL.getMeasuredHeight()
                        + y);
        currentX = currentX + mCursorViewL.getMeasuredWidth();

        mHueView.layout(currentX, y, currentX + mHueView.getMeasuredWidth(),
                y + mHueView.getMeasuredHeight());
        currentX = currentX + mHueView.getMeasuredWidth();

        mCursorViewR.layout(currentX, 0, currentX + mCursorViewR.getMeasuredWidth(),
                0 + mCursorViewR.getMeasuredHeight()
                        + y);
        currentX = currentX + mCursorViewR.getMeasuredWidth() + minMargin;

        mSatValView.layout(currentX, y, currentX + mSatValView.getMeasuredWidth(),
                y + mSatValView.getMeasuredHeight());
        currentX = currentX + mSatValView.getMeasuredWidth() + minMargin;

        if (mOpacityPicker != null) {
            mOpacityPicker.layout(currentX, y, currentX + mOpacityPicker.getMeasuredWidth(),
                    y + mOpacityPicker.getMeasuredHeight());
            currentX = currentX + mOpacityPicker.getMeasuredWidth() + minMargin;
        }
        // A hidden swatch is not laid out, yet its measured height still pushes the favorites list
        // down below.
        if (mNewCurrentColor.getVisibility() == View.VISIBLE) {

            mNewCurrentColor.layout(currentX, y, currentX + mNewCurrentColor.getMeasuredWidth(),
                    y + mNewCurrentColor.getMeasuredHeight());
        }

        y = y + mNewCurrentColor.getMeasuredHeight() + minMargin;
        mFavColorsView.layout(currentX, y, currentX + mFavColorsView.getMeasuredWidth(),
                y + mFavColorsView.getMeasuredHeight());

        y = y + mNewCurrentColor.getMeasuredWidth() + getPaddingTop();

        // Cursor and target positions depend on measured sizes and on the hue strip's top and
        // bottom, which exist only after layout.
        if (mLayoutFirstTime) {
            mLayoutFirstTime = false;
            setInitialColor();
        }
    }

    /**
     * Measures in two passes: cursors and opacity slider are first measured against the full
     * height to learn their widths, which fix the free width for the square field; then they are
     * remeasured at the field's exact side so all columns share one height. Example: width 600,
     * height 300, cursors 20 each, min size 40, margin 8, swatch 40: satValWidth =
     * 600-20-40-20-8-8-40-8 = 456, side = min(456, 300) = 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight();
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();

        int minMargin = UIProperties.GetMarginMin();

        int lessWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);

        int hueHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);

        mCursorViewL.measure(lessWidthSpec, hueHeightSpec);
        mCursorViewR.measure(lessWidthSpec, hueHeightSpec);

        if (mOpacityPicker != null)
            mOpacityPicker.measure(lessWidthSpec, hueHeightSpec);

        int newColorWidthSpec = MeasureSpec.makeMeasureSpec(UIProperties.GetMinSize(),
                MeasureSpec.EXACTLY);

        mNewCurrentColor.measure(newColorWidthSpec, hueHeightSpec);

        // GetMinSize reserves the hue strip's width here, although the strip itself is only
        // measured later with that same exact width.
        int satValWidth = availableWidth - mCursorViewL.getMeasuredWidth()
                - UIProperties.GetMinSize()
                - mCursorViewR.getMeasuredWidth() - minMargin - minMargin
                - mNewCurrentColor.getMeasuredWidth() - minMargin;
        if (mOpacityPicker != null) {
            satValWidth -= minMargin + mOpacityPicker.getMeasuredWidth();
        }
        int availableSatValHeight = availableHeight;
        int satValSide = Math.min(satValWidth, availableSatValHeight);

        int satValWidthSpec = MeasureSpec.makeMeasureSpec(satValSide, MeasureSpec.EXACTLY);
        int satValHeightSpec = MeasureSpec.makeMeasureSpec(satValSide, MeasureSpec.EXACTLY);
        mSatValView.measure(satValWidthSpec, satValHeightSpec);

        lessWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
        mCursorViewL.measure(lessWidthSpec, satValHeightSpec);
        mCursorViewR.measure(lessWidthSpec, satValHeightSpec);
        if (mOpacityPicker != null)
            mOpacityPicker.measure(lessWidthSpec, satValHeightSpec);

        newColorWidthSpec = MeasureSpec.makeMeasureSpec(UIProperties.GetMinSize(),
                MeasureSpec.EXACTLY);
        mHueView.measure(newColorWidthSpec, satValHeightSpec);

        // The favorites get the swatch column's remaining height: the field side minus the swatch
        // height and one margin; this spec is passed as their height.
        int availableFavSpaceHeight = satValSide - mNewCurrentColor.getMeasuredHeight()
                - minMargin;
        int favWidthSpec = MeasureSpec.makeMeasureSpec(availableFavSpaceHeight,
                MeasureSpec.EXACTLY);
        mFavColorsView.measure(newColorWidthSpec, favWidthSpec);

        int neededWidth = mCursorViewL.getMeasuredWidth()
                + mHueView.getMeasuredWidth() + mCursorViewR.getMeasuredWidth()
                + minMargin + mSatValView.getMeasuredWidth() + minMargin
                + mNewCurrentColor.getMeasuredWidth() + minMargin;
        if (mOpacityPicker != null)
            neededWidth += minMargin + mOpacityPicker.getMeasuredWidth();

        // The reported height is the field side plus vertical padding; the swatch and favorites
        // are sized to fit inside it.
        setMeasuredDimension(neededWidth
                + getPaddingLeft() + getPaddingRight(), satValSide + getPaddingTop()
                + getPaddingBottom());

    }

    private void setupUI() {

        // The left cursor points right and the right one left, both toward the hue strip between
        // them.
        mCursorViewL = new CursorView(mContext, CursorView.Orientation.RIGHT);
        mCursorViewR = new CursorView(mContext, CursorView.Orientation.LEFT);
        mHueView = new ImageView(mContext);
        mHueView.setImageResource(R.drawable.colorpicker_hue);
        mHueView.setScaleType(ImageView.ScaleType.FIT_XY);
        mHueView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, move and up are all handled so a tap and a drag both pick a hue; any other
                // action returns false.
                if ((event.getAction() == MotionEvent.ACTION_MOVE)
                        || (event.getAction() == MotionEvent.ACTION_DOWN)
                        || (event.getAction() == MotionEvent.ACTION_UP)) {
                    float y = event.getY();
                    // Clamps the touch into the strip. Hue maps top to bottom from 360 down to 0:
                    // with a height of 360, y = 90 gives hue 270; y = 0 gives 360, which is
                    // wrapped to 0 so the top is red.
                    if (y < 0.f)
                        y = 0.f;
                    if (y > mHueView.getMeasuredHeight())
                        y = mHueView.getMeasuredHeight() - .001f;

                    float hue = 360.f - 360.f / mHueView.getMeasuredHeight() * y;
                    if (hue == 360.f)
                        hue = 0.f;
                    setHue(hue);

                    // After a hue change every dependent view is refreshed; the opacity slider's
                    // base color keeps its current alpha.
                    mSatValView.setHue(getHue());
                    mNewCurrentColor.setColor(getColor());
                    mFavColorsView.updateColors(getColor());
                    if (mOpacityPicker != null) {
                        int currentColor = getColor();
                        mOpacityPicker.setBaseColor(Color.argb(mOpacityPicker.getCurrentAlpha(),
                                Color.red(currentColor), Color.green(currentColor),
                                Color.blue(currentColor)));
                    }

                    moveCursor();
                    moveTarget();
                    if (mListener != null)
                        mListener.onColorChanged(getColorWithAlpha());
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (mWithOpacitySlider) {
            mOpacityPicker = new OpacityPicker(getContext());
            mOpacityPicker.setBaseColor(mOldColor);
            mOpacityPicker
                    .setOpacityChangedListener(new OpacityPicker.OpacityChangedListener() {
                        @Override
                        public void onOpacityChange(int newAlpha) {
                            // An opacity change only alters alpha; the HSV state is kept and only
                            // the swatch is refreshed.
                            int color = Color.HSVToColor(currentColorHsv);
                            int colorWithAlpha = Color.argb(newAlpha, Color.red(color),
                                    Color.green(color), Color.blue(color));
                            mNewCurrentColor.setColor(colorWithAlpha);
                            if (mListener != null)
                                mListener.onColorChanged(colorWithAlpha);
                        }
                    });
        }
        mSatValView = new ColorPickView(mContext, this);
        mSatValView.setHue(getHue());

        mNewCurrentColor = new NewCurrentColorView(mContext, getColor(), mTextColor);
        mFavColorsView = new FavoriteColorsListView(mContext, mRecentcolorController, this);

        // Order of addView sets drawing order, so later children draw over earlier ones.
        addView(mHueView);
        addView(mSatValView);
        addView(mCursorViewL);
        addView(mCursorViewR);
        addView(mFavColorsView);
        addView(mNewCurrentColor);
        if (mOpacityPicker != null) {
            addView(mOpacityPicker);
        }

    }

    /**
     * Places cursor and target from the HSV state and refreshes the favorites; it needs measured
     * sizes, so onLayout calls it after the first layout.
     */
    public void setInitialColor() {
        moveCursor();
        moveTarget();
        mFavColorsView.updateColors(getColor());
        invalidate();
    }

    /**
     * Unlike update, this replaces the whole HSV state, hands the color's alpha to the slider and
     * does not notify the listener; nx is not read.
     */
    @Override
    public void setColor(int color, int nx) {
        Color.colorToHSV(color, currentColorHsv);
        mSatValView.setHue(getHue());

        mNewCurrentColor.setColor(color);
        if (mOpacityPicker != null) {
            mOpacityPicker.setCurrentAlpha(Color.alpha(color));
        }

        moveTarget();
        moveCursor();
    }

    public int getCurrentColor() {
        return getColorWithAlpha();
    }

    @Override
    public void setCurrentColorViewVisibility(int visibility) {
        mNewCurrentColor.setVisibility(visibility);
        invalidate();
    }

    public int getOldColor() {
        return mOldColor;
    }

    /**
     * Divides by the field's measured size, so the inputs are positions along it: with a 300-pixel
     * field, x = 150 gives saturation 0.5 and y = 75 gives value 0.75. No clamping is done here.
     */
    @Override
    public void update(float xPercent, float yPercent) {
        setSat(1.0f / mSatValView.getMeasuredWidth() * xPercent);
        setVal(1.0f - 1.0f / mSatValView.getMeasuredHeight() * yPercent);

        int colorWithAlpha = getColorWithAlpha();
        mNewCurrentColor.setColor(getColorWithAlpha());

        mFavColorsView.updateColors(getColor());
        if (mOpacityPicker != null) {
            int currentColor = getColor();
            mOpacityPicker.setBaseColor(Color.argb(
                    mOpacityPicker.getCurrentAlpha(), Color.red(currentColor),
                    Color.green(currentColor), Color.blue(currentColor)));
        }

        // The listener receives the picked color with the slider's current alpha.
        if (mListener != null) {
            int withAlpha = colorWithAlpha;
            if (mOpacityPicker != null) {
                int alpha = mOpacityPicker.getCurrentAlpha();
                int red = Color.red(colorWithAlpha);
                int green = Color.green(colorWithAlpha);
                int blue = Color.blue(colorWithAlpha);
                withAlpha = Color.argb(alpha, red, green, blue);
            }

            mListener.onColorChanged(withAlpha);
        }
    }

    /**
     * Without an opacity slider the color is always fully opaque.
     */
    public int getColorAlpha() {
        if (mOpacityPicker != null) {
            return mOpacityPicker.getCurrentAlpha();
        }
        return 255;
    }

    public int getColorWithAlpha() {
        return getColor();
    }

    /**
     * Inverse of the touch mapping: y = h - hue * h / 360, so with h = 360, hue 270 gives 90; hue
     * 0 gives h, which is wrapped to 0 so red sits at the top. topX and bottomX hold the strip's
     * vertical edges.
     */
    protected void moveCursor() {

        if (!mIsPurePicker) {
            int topX = mHueView.getTop();
            int bottomX = mHueView.getBottom();

            float y = (float) mHueView.getMeasuredHeight() - getHue()
                    * (float) mHueView.getMeasuredHeight() / 360.f;
            if (y == mHueView.getMeasuredHeight())
                y = 0.f;

            y = topX + y;

            // Centers the cursor on y using half its measured width, then clamps so the center
            // stays within the strip's top and bottom.
            int newY = (int) (y - Math.floor(mCursorViewL.getMeasuredWidth() / 2));
            if (newY >= bottomX - mCursorViewL.getMeasuredWidth() / 2)
                newY = bottomX - mCursorViewL.getMeasuredWidth() / 2;
            else if (newY <= topX - mCursorViewL.getMeasuredWidth() / 2)
                newY = topX - mCursorViewL.getMeasuredWidth() / 2;

            mCursorViewL.setPosition(0, newY);
            mCursorViewR.setPosition(0, newY);
        }
    }

    /*
     * Places the target in the saturation/value field according to the current color.
     */
    public void moveTarget() {

        // Inverse of update: saturation scales the field width and value is flipped, so value 1
        // sits at the top.
        if (!mIsPurePicker) {
            float x = (getSat() * mSatValView.getMeasuredWidth());
            float y = ((1.f - getVal()) * mSatValView.getMeasuredHeight());
            mSatValView.setCoordinates(x, y);
        }
    }

    /**
     * Converts the HSV state to RGB and applies the slider's alpha, or 255 when there is no
     * slider.
     */
    public int getColor() {
        int color = Color.HSVToColor(currentColorHsv);
        int alpha = mOpacityPicker != null ? mOpacityPicker.getCurrentAlpha() : 255;

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    private float getHue() {
        return currentColorHsv[0];
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    private void setVal(float val) {
        currentColorHsv[2] = val;
    }

    /**
     * Only one listener is kept; a later call replaces it and null stops notifications.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
}
