package de.brilaro.cewe.applib.core.ui.views.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

/**
 * The "edit" button over a product overview: it shows itself when the overview is reached and
 * then fades out, leaving the overview clickable.
 */
public class FadeoutButtonEditOverview extends AppCompatTextView {

    private static final long SHOW_MILLIS = 1500;
    private static final long FADE_MILLIS = 800;

    public FadeoutButtonEditOverview(Context context) {
        this(context, null);
    }

    public FadeoutButtonEditOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0) {
            setText(R.string.button_edit);
        }
    }

    public void startAnimation() {
        animate().cancel();
        setAlpha(1f);
        animate().alpha(0f).setStartDelay(SHOW_MILLIS).setDuration(FADE_MILLIS);
    }
}
