package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The common frame of the app's own layouts (price popups, fixed aspect ratio and masked frames).
 */
public class BaseFrame extends FrameLayout {

    public BaseFrame(Context context) {
        this(context, null);
    }

    public BaseFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
