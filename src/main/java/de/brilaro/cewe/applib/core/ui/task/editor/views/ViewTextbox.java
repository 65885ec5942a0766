/*
 * A fixed-size preview tile for a font. It draws a line of sample letters in the font's typeface
 * with the font's name below it, over a background built from left, centre and right bitmaps.
 * setFontSettings does the setup: it loads the light bitmaps through setTheme, fits the title
 * size, builds the sample text and computes the text positions. onDraw draws that content through
 * a rounded-edge mask, then draws a contour on top. Nothing appears inside the frame until font
 * settings are set. The tile reports its size for drag and drop but declares itself not draggable.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import de.brilaro.android.core.ui.Tileable;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;

public class ViewTextbox extends View implements DnDAbleView {

    /**
     * Size fixed at construction. onMeasure and the drag-and-drop size getters return it whatever
     * the parent allows.
     */
    private final int VIEW_SIZE_WIDTH;
    private final int VIEW_SIZE_HEIGHT;
    private Paint mPaintFont;
    private Paint mPaintTitle;
    private Paint mLowerBox;

    /**
     * Baseline of the sample text. The 35dp start value for mPosY is replaced once setFontSettings
     * runs.
     */
    private int mPosX;
    private int mPosY;

    /**
     * Baseline of the font-name title below the sample.
     */
    private int mTitleX;
    private int mTitleY;

    private String mText;
    private String mColorName;

    private boolean mIsThemeDark = false;

    private Bitmap mTextboxBgLeft;
    private Bitmap mTextboxBgCenter;
    private Bitmap mTextboxBgRight;
    private Bitmap mTextboxBgLeftDark;
    private Bitmap mTextboxBgCenterDark;
    private Bitmap mTextboxBgRightDark;

    private FontSettings mFontSettings;

    public ViewTextbox(Context context, int width, int height) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        VIEW_SIZE_WIDTH = width;
        VIEW_SIZE_HEIGHT = height;

        mPosY = UIProperties.dipToPix(35);
        mPaintFont = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mPaintTitle = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mPaintTitle.setTextSize(UIProperties.dipToPix(14));

        mLowerBox = new Paint();
        mLowerBox.setColor(0x5FB0ADAD);
    }

    /**
     * Decodes each theme's three bitmaps only on the first request for that theme and keeps them
     * in fields, so switching back and forth decodes nothing again. The title paint turns white
     * only when the light set is first decoded.
     */
    public void setTheme(boolean theme) {
        Resources r = getContext().getResources();
        mIsThemeDark = theme;
        if (mIsThemeDark) {
            if (mTextboxBgLeftDark == null) {
                mTextboxBgLeftDark = BitmapFactory.decodeResource(r, R.drawable.uis_editor_textbox_left_dark);
                mTextboxBgCenterDark = BitmapFactory.decodeResource(r, R.drawable.uis_editor_textbox_center_dark);
                mTextboxBgRightDark = BitmapFactory.decodeResource(r, R.drawable.uis_editor_textbox_right_dark);
            }
        } else {
            if (mTextboxBgLeft == null) {
                mTextboxBgLeft = BitmapFactory.decodeResource(r, R.drawable.uis_editor_textbox_left);
                mTextboxBgCenter = BitmapFactory.decodeResource(r, R.drawable.uis_editor_textbox_center);
                mTextboxBgRight = BitmapFactory.decodeResource(r, R.drawable.uis_editor_textbox_right);
                mPaintTitle.setColor(Color.WHITE);
            }
        }
    }


    /**
     * Passing the same instance again does nothing. Passing null clears the settings and redraws
     * an empty frame. A new non-null value forces the light theme. The steps after that run in
     * order: the font paint needs its typeface and size before measureSampleText measures with it,
     * and mPosX needs the resulting mText.
     */
    public void setFontSettings(FontSettings settings) {
        if (mFontSettings == settings) {
            return;
        }
        this.mFontSettings = settings;
        invalidate();

        if (mFontSettings == null) {
            return;
        }

        setTheme(false);

        // shrink the title text until it fits into 90% of the view width
        mPaintTitle.setTextSize(UIProperties.dipToPix(14));
        int dp = 12;
        // The first check uses the title size reset to 14dp above, then steps down
        // from 12dp; at dp 1 the loop ends even if the name still does not fit.
        while (dp > 0) {
            // The title may use at most 90% of the width. For example, a 200px view allows 180px,
            // so a 190px name triggers another, smaller size.
            if (mPaintTitle.measureText(mFontSettings.name) <= VIEW_SIZE_WIDTH * 0.9f) {
                break;
            }
            mPaintTitle.setTextSize(UIProperties.dipToPix(dp));
            dp--;
        }

        mColorName = mFontSettings.name;
        mPaintFont.setTypeface(mFontSettings.getAndroidTypeface());
        mPaintFont.setColor(Color.BLACK);
        mPaintFont.setTextSize(UIProperties.dipToSubPix(24));

        measureSampleText();
        // Worked example: height 100 puts the sample baseline at y 45 and the title baseline at y
        // 85.
        mPosY = (int) (VIEW_SIZE_HEIGHT * 0.45f);
        // Centres the sample horizontally. Width 200 and a 140px sample give x = (200 - 140) / 2 =
        // 30.
        mPosX = (int) ((VIEW_SIZE_WIDTH - mPaintFont.measureText(mText)) / 2);
        mTitleX = (int) (VIEW_SIZE_WIDTH / 2 - ((int) (mPaintTitle.measureText(mColorName) / 2)));
        mTitleY = (int) (VIEW_SIZE_HEIGHT * 0.85f);
    }

    // builds a sample text "AaBbCc..." that fills about 70% of the view width
    private void measureSampleText() {
        StringBuilder sb = new StringBuilder();
        int max = (int) (VIEW_SIZE_WIDTH * 0.7f);
        int a = 'A';
        int z = 'a';
        boolean up = true;
        int currentWidth = 0;
        // Appends 'A', 'a', 'B', 'b' and so on, re-measuring the whole string each time. It stops
        // at the first step whose width reaches the limit, so the last letter can overshoot it. A
        // width of zero gives an empty sample.
        while (currentWidth < max) {
            if (up) {
                sb.append((char) a);
                currentWidth = (int) mPaintFont.measureText(sb.toString());
                a++;
                up = false;
                continue;
            }
            sb.append((char) z);
            currentWidth = (int) mPaintFont.measureText(sb.toString());
            z++;
            up = true;
        }
        mText = sb.toString();
    }

    /**
     * Keeps the shortest prefix of text whose width reaches 70% of the view, or the whole text if
     * it stays narrower. It measures with the current font paint and does not recompute mPosX.
     * text must not be null. A later setFontSettings call replaces the result with the sample.
     */
    public void setText(String text) {
        StringBuilder sb = new StringBuilder();
        int max = (int) (VIEW_SIZE_WIDTH * 0.7f);

        int length = text.length();
        int currentWidth = 0;
        for (int i = 0; currentWidth < max && i < length; i++) {
            sb.append(text.charAt(i));
            currentWidth = (int) mPaintFont.measureText(sb.toString());
        }
        mText = sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always takes the constructor size.
        setMeasuredDimension(VIEW_SIZE_WIDTH, VIEW_SIZE_HEIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cutout drawable is the mask for the content. The contour is only drawn afterwards.
        // Both drawables are fetched on every draw.
        Drawable dCutout = getContext().getResources().getDrawable(R.drawable.view_background_cutout_round_edges);
        dCutout.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

        Drawable dContour = getContext().getResources().getDrawable(R.drawable.view_background_contour_round_edges);
        dContour.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Hands the size, the cutout, the canvas and a callback running drawContent to
        // UtilDrawable.drawMultWithMask.
        UtilDrawable.drawMultWithMask(getMeasuredWidth(), getMeasuredHeight(), dCutout, canvas,
                () -> drawContent(canvas));

        // Drawn last so the rounded outline sits above the masked content.
        dContour.draw(canvas);
    }

    protected void drawContent(Canvas canvas) {
        // A non-null mFontSettings means setTheme(false) has run, so the light bitmaps exist. The
        // dark ones exist once setTheme(true) has been called.
        if (mFontSettings == null) {
            // Nothing to draw here...
            return;
        }

        int sw = getMeasuredWidth();
        int sh = getMeasuredHeight();
        if (mIsThemeDark) {
            // The left piece keeps its own width from x 0. The right piece keeps its own width and
            // ends at the right edge. The centre piece fills the span between them. All three span
            // the full height.
            int left_width = mTextboxBgLeftDark.getWidth();
            Tileable.tileHorSloppyStretchVer(mTextboxBgLeftDark, canvas, 0, 0, left_width, sh, null);
            int right_start = sw - mTextboxBgRightDark.getWidth();
            Tileable.tileHorExactlyStretchVer(mTextboxBgCenterDark, canvas, left_width, 0, right_start, sh, null);
            Tileable.tileHorSloppyStretchVer(mTextboxBgRightDark, canvas, right_start, 0, sw, sh, null);
        } else {
            int left_width = mTextboxBgLeft.getWidth();
            Tileable.tileHorSloppyStretchVer(mTextboxBgLeft, canvas, 0, 0, left_width, sh, null);
            int right_start = sw - mTextboxBgRight.getWidth();
            Tileable.tileHorExactlyStretchVer(mTextboxBgCenter, canvas, left_width, 0, right_start, sh, null);
            Tileable.tileHorSloppyStretchVer(mTextboxBgRight, canvas, right_start, 0, sw, sh, null);
        }

        // Both strings are drawn at their baselines as computed in setFontSettings.
        canvas.drawText(mText, mPosX, mPosY, mPaintFont);
        canvas.drawText(mColorName, mTitleX, mTitleY, mPaintTitle);

    }


    public void setDraggingVisible(boolean simple) {
    }

    @Override
    public void drawDnD(Canvas canvas) {
        // Renders through the full draw path, so the drag image includes the mask and the contour.
        draw(canvas);
    }

    @Override
    public int getDnDWidth() {
        return VIEW_SIZE_WIDTH;
    }

    @Override
    public int getDnDHeight() {
        return VIEW_SIZE_HEIGHT;
    }

    @Override
    public boolean isDragable() {
        return false;
    }
}
