/*
 * Shows one print through a PrintEditorDrawable used as the view's background and lets the user
 * drag the image. setPrint gives the print to the drawable and keeps the drawable invisible until
 * rendering signals completion. It then fades the image in and adds either a low-resolution
 * warning or an error button with a retry action. A progress bar appears if rendering has not
 * finished after one second. The same drawable serves every print and is destroyed when the view
 * leaves the window.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.drawables.PrintEditorDrawable;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.applib.print.view.ViewInfoButton;
import de.brilaro.cewe.prints.model.Print;

import java.io.IOException;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.datasource.DataSourcePool;

public class ViewImageEditor extends FrameLayout {

    /**
     * Field initializers run after the FrameLayout constructor, so getContext already works here.
     */
    private PrintEditorDrawable mPrintDrawable = new PrintEditorDrawable(getContext(), 0.3f);

    private float mLastTouchX;
    private float mLastTouchY;

    public ViewImageEditor(Context context) {
        this(context, null);
    }

    public ViewImageEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewImageEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates an indeterminate progress bar with its unique params
     *
     * @return  ProgressBar with params
     */
    protected ProgressBar createProgressBar(){
        ProgressBar pb = new ProgressBar(getContext());
        Drawable drawable = pb.getIndeterminateDrawable();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        pb.setIndeterminate(true);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        pb.setLayoutParams(layoutParams);
        return pb;
    }

    /**
     * Adds a warning button that opens a message dialog when UtilPrintInfo judges the print
     * density too low. Load and article failures are logged rather than thrown, so the preview
     * stays on screen.
     */
    private void checkResolution(DataSourcePool dsp, Print print) {
        try {
            if (UtilPrintInfo.isPrintDensityTooLow(getContext(), dsp, print)) {
                ViewInfoButton.addWarningButtonToParent(this, R.drawable.ic_action_warning_light, () ->
                        Dlg.showMessage(getContext(),
                                getContext().getString(R.string.pb_text_image_low_dpi))
                );
            }
        } catch (IOException e) {
            LoggerFactory.getLogger(getClass()).error("Could not load print resource resolution", e);
        } catch (IllegalStateException ise) {
            LoggerFactory.getLogger(getClass()).error("Something wrong with article", ise);
        }
    }

    public void setPrint(final DataSourcePool dsp, final Print print, final List<Print> prints, final ImagePreview imagePreviewEnsure) {
        // Clears buttons and progress bars left over from the previous print.
        removeAllViewsInLayout();

        mPrintDrawable.setPrint(dsp, print, imagePreviewEnsure);
        // Hidden until the render signal arrives, so a half-drawn image is not shown.
        mPrintDrawable.setAlpha(0);

        mPrintDrawable.isRenderDone().then(() -> {
            // Also removes the progress bar if the one-second check has already added it.
            removeAllViewsInLayout();
            if (mPrintDrawable.isRendered()) {
                // Fades from nearly transparent to fully opaque; the resolution check runs only
                // after a successful render.
                ObjectAnimator.ofInt(mPrintDrawable, "alpha", 1, 255).start();
                checkResolution(dsp, print);
            }

            if (mPrintDrawable.isError()) {
                // The retry action calls setPrint again with the same arguments, which restarts
                // the whole load.
                UtilPrintInfo.addPrintErrorButtonToParent(this, mPrintDrawable.getError(), print, prints, null,
                        () -> setPrint(dsp, print, prints, imagePreviewEnsure));
            }
        });

        main.runDelayed(1_000, () -> {
            // The bar appears only for renders that take longer than one second, so quick renders
            // show no bar at all.
            if (mPrintDrawable != null && !mPrintDrawable.isRenderDone().isSignaled()) {
                addView(createProgressBar());
            }
        });

        //Set drawable as temporary background if the preview image is loading
        setBackground(mPrintDrawable);
        //Reset foreground to null just to be sure
        setForeground(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Deltas are measured from the last recorded position. Example: a touch down at (100, 200)
        // followed by a move to (110, 195) moves the print by (10, -5).
        float dx = event.getX() - mLastTouchX;
        float dy = event.getY() - mLastTouchY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mPrintDrawable != null) {
                    mPrintDrawable.movePrint(dx, dy);
                }
                // fall through to remember the touch position

            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                // Returning true for down and move keeps the rest of the gesture coming to this
                // view; other actions get the default handling.
                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroys the single drawable that every print shown in this view has used.
        mPrintDrawable.destroy();
    }
}
