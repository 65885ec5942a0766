package de.brilaro.uni_image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The image view of the app's layouts and lists: a BaseUniImage that can be put back into its
 * loading state, in which it shows a plain grey area until the next image arrives.
 */
public class UniImage extends BaseUniImage {

    private static final int LOADING_COLOR = 0x20808080;

    public UniImage(Context context) {
        this(context, null);
    }

    public UniImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UniImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Drops the image shown or being loaded and shows the loading state.
     */
    public void setLoading() {
        mImageLoader.setImageURI(null);
        setImageDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mUseLoadingState && getDrawable() == null) {
            canvas.drawColor(LOADING_COLOR);
        }
        super.onDraw(canvas);
    }
}
