package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.R;

public class OpacityPicker extends ViewGroup implements View.OnTouchListener {
    // cursor-views
    private CursorView cursorLeft;
    private CursorView cursorRight;
    // shows the opacity gradient
    private View gradientView;
    // holds the transparent gradient image
    private View gradientBackground;

    // the current selected opacity
    private float currentOpacity;

    // holds the gradient from opaque to transparent
    private GradientDrawable gradientDrawable;

    // opaque baseColor
    private int opaqueColor;
    // completely transparent baseColor
    private int transparentColor;

    // used to notify listener
    private OpacityChangedListener opacityChangedListener;

    public OpacityPicker(Context context) {
        super(context);

        // init defaults
        opaqueColor = Color.argb(255, 255, 0, 0);
        transparentColor = Color.argb(0, 255, 0, 0);
        currentOpacity = 1f;
        opacityChangedListener = null;

        setupUI();
    }

    /**
     * add an opacityChangedListener
     *
     * @param listener listener to notify about opacity changes
     */
    public void setOpacityChangedListener(OpacityChangedListener listener) {
        opacityChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int _width = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
        int _height = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();

        int spec_width = MeasureSpec.makeMeasureSpec(_width, MeasureSpec.AT_MOST);
        int spec_height = MeasureSpec.makeMeasureSpec(_height, MeasureSpec.AT_MOST);

        // left action bar (cursor)
        cursorLeft.measure(spec_width, spec_height);

        // right action bar (cursor)
        cursorRight.measure(spec_width, spec_height);

        // measure gradientView view
        spec_width = MeasureSpec.makeMeasureSpec(UIProperties.GetMinSize(), MeasureSpec.EXACTLY);
        // The gradient gets a fixed width but the cursors' height limit, so it can be shorter than
        // the reported height.
        gradientView.measure(spec_width, spec_height);

        // backgound is a grid that indicate the transparency
        gradientBackground.measure(spec_width, spec_height);

        int internalMargin = UIProperties.GetMarginMin();
        setMeasuredDimension(cursorLeft.getMeasuredWidth() + cursorRight.getMeasuredWidth() + gradientView.getMeasuredWidth() + this.getPaddingLeft() + this.getPaddingRight(), _height + this.getPaddingTop() + this.getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int internalMargin = UIProperties.GetMarginMin();

        int x = this.getPaddingLeft();
        int y = this.getPaddingTop();

        // layout cursor view
        cursorLeft.layout(x, y, x + cursorLeft.getMeasuredWidth(), y + cursorLeft.getMeasuredHeight());
        // increase x by space needed of cursor-action-bar
        x += cursorLeft.getBitmapWidth();

        // layout gradientView view
        gradientView.layout(x, y,
                x + gradientView.getMeasuredWidth(), y + gradientView.getMeasuredHeight());

        gradientBackground.layout(x, y, x + gradientView.getMeasuredWidth(), y + gradientView.getMeasuredHeight());
        x += gradientView.getMeasuredWidth();
        // layout cursor view
        cursorRight.layout(x, y, x + cursorRight.getMeasuredWidth(), y + cursorRight.getMeasuredHeight());

        // increase x by space needed of cursor-action-bar
        x += cursorRight.getMeasuredWidth();

        // This runs on every layout because the cursor position depends on the cursor height. That
        // height is 0 until the first layout, so any position set earlier is wrong until now.
        setupCursor();
    }

    protected void setupUI() {
        // create left action bar
        cursorLeft = new CursorView(this.getContext(), CursorView.Orientation.RIGHT);
        // create right action bar
        cursorRight = new CursorView(this.getContext(), CursorView.Orientation.LEFT);

        // create new view for gradientview
        gradientView = new View(getContext());
        // create actual gradient drawable
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{opaqueColor, transparentColor});
        // add the gradientView to the view
        gradientView.setBackgroundDrawable(gradientDrawable);

        // we are listening for touches
        gradientView.setOnTouchListener(this);

        // set a simple background grid to indicate transparency views
        Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.opacity_background_tile);
        gradientBackground = new View(getContext());
        BitmapDrawable bmDrawable = new BitmapDrawable(bm);
        // tile the bitmap both directions
        bmDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        gradientBackground.setBackgroundDrawable(bmDrawable);

        // The background tile is added before the gradient so the gradient draws on top of it and
        // the tile shows through the transparent part.
        addView(cursorLeft);
        addView(cursorRight);
        addView(gradientBackground);
        addView(gradientView);
    }

    /**
     * This is called, when the user touches the gradient
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Maps the touch position to 0..1, so the top edge gives 0 (transparent) and the bottom
        // edge gives 1 (opaque). For example, y = 75 on a 300 px high view gives 0.25. The clamp
        // matters because touches dragged outside the view report y below 0 or above the height.
        currentOpacity = Math.max(0.0f, Math.min(1f, (1f * motionEvent.getY()) / (1f * view.getHeight())));
        setupCursor();

        if (opacityChangedListener != null) {
            opacityChangedListener.onOpacityChange(getCurrentAlpha());
        }

        // Returning true consumes the event, so the view keeps receiving move events for dragging.
        return true;
    }

    /**
     * Telling the cursor views to update the position
     */
    private void setupCursor() {
        float opacity = currentOpacity;

        // Centers the cursor bitmap on the current opacity line. For example, with height 300,
        // opacity 0.5 and a 20 px bitmap, the position is 150 - 10 = 140. Both cursors use the
        // left cursor's bitmap height.
        cursorLeft.setPosition(0, (int) (cursorLeft.getHeight() * opacity
                - cursorLeft.getBitmapHeight() / 2));
        cursorRight.setPosition(0, (int) (cursorRight.getHeight() * opacity
                - cursorLeft.getBitmapHeight() / 2));

        cursorLeft.invalidate();
        cursorRight.invalidate();
    }

    /**
     * Set the baseColor we change the opacity of. Calling this
     * method sets the current opacity to the alpha of the given color.
     *
     * @param baseColor receive base baseColor
     */
    public void setBaseColor(int baseColor) {
        int r = Color.red(baseColor);
        int g = Color.green(baseColor);
        int b = Color.blue(baseColor);

        transparentColor = Color.argb(0, r, g, b);
        opaqueColor = Color.argb(255, r, g, b);

        // The alpha of the given color sets the cursor, and only its RGB tints the gradient.
        setCurrentAlpha(Color.alpha(baseColor));
        // The opaque color comes first because BOTTOM_TOP draws the first color at the bottom,
        // which matches onTouch, where the bottom means opacity 1.
        gradientDrawable.setColors(new int[]{opaqueColor, transparentColor});
        gradientView.invalidate();
    }

    /**
     * Set the current alpha value
     *
     * @param alpha 0-255
     */
    public void setCurrentAlpha(int alpha) {
        // The input is clamped to 0..255 before scaling. For example, 300 becomes 1.0 and -5
        // becomes 0.0.
        currentOpacity = Math.min(255, Math.max(0, alpha)) / 255f;
        setupCursor();
    }

    /**
     * Alpha value of the current selection
     *
     * @return 0-255
     */
    public int getCurrentAlpha() {
        // The cast truncates. An opacity of 0.999 gives 254, not 255, so a value read back from a
        // touch may be one less than expected.
        return (int) (currentOpacity * 255f);
    }

    /**
     * Callback for notifying that the opacity has changed.
     */
    public interface OpacityChangedListener {
        void onOpacityChange(int opacity);
    }
}
