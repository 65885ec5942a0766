/*
 * Shows a small round button over an image to report a warning or a failed load. setWarning shows
 * a given icon and runs a callback on click. setError runs a lookup through the info providers on
 * a separate thread and then goes back through main.runNow to set the icon and click action. That
 * action either retries through a RefreshAction or shows an error dialog. The two static helpers
 * create the button, centre it in a parent FrameLayout and animate it in; onDetachedFromWindow
 * interrupts a lookup that is still running.
 */
package de.brilaro.cewe.applib.print.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brilaro.wdg.bitmap.BitmapLookAndFeel.AdvancedBitmapResult;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.android.views.IBitmapInfoProvider.IBitmapInfo;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * A view which is intended to be placed on an image to
 * provide an intuitive user feedback mechanism, if something was wrong.
 */
public class ViewInfoButton extends FrameLayout {
    /**
     * Converted from dip to pixels once, when the class loads; OUTER_SIZE is the whole button and
     * INNER_SIZE the icon centred inside it.
     */
    private static final int OUTER_SIZE = UIProperties.dipToPix(54);
    private static final int INNER_SIZE = UIProperties.dipToPix(38);
    /**
     * Starts as an empty list, so setError with no providers set goes straight to the broken-image
     * fallback.
     */
    private List<IBitmapInfoProvider> mInfoProviders = new ArrayList<>();
    /**
     * Holds the lookup thread from the last setError, so a later setError and onDetachedFromWindow
     * can reach it.
     */
    private Thread mInfoThread;
    private AppCompatImageView mImage;
    /**
     * Each button gets its own group, created as a child of the group of the thread that builds
     * the view.
     */
    private ThreadGroup mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), "image info");

    public ViewInfoButton(Context context) {
        this(context, null);
    }

    public ViewInfoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewInfoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.viewimage_btn_info);
        setFocusable(true);

        mImage = new AppCompatImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LayoutParams lp = new FrameLayout.LayoutParams(INNER_SIZE, INNER_SIZE);
        lp.gravity = Gravity.CENTER;
        addView(mImage, lp);

        // Stays hidden until setWarning or setError makes it visible.
        setVisibility(View.GONE);
        setAlpha(0.9f);
    }

    public void setInfoProviders(List<IBitmapInfoProvider> infoProviders) {
        mInfoProviders = infoProviders;
    }

    /**
     * Shows the button at once with the given icon; a click runs r, and a null r makes the click
     * do nothing.
     */
    public void setWarning(@DrawableRes int icon, Runnable r) {
        setVisibility(View.VISIBLE);
        mImage.setImageResource(icon);
        setOnClickListener(
                view -> {
                    Runnables.runIfNotNull(r);
                }
        );
    }

    public void setError(Throwable cause, Id id, RefreshAction onRefresh) {
        // Wraps cause in a failed bitmap result, which every provider is asked to explain for the
        // given id.
        AdvancedBitmapResult result = AdvancedBitmapResult.failedDS(Arrays.asList(DSErr.auto(cause)));
        setVisibility(View.VISIBLE);
        // Passes the previous lookup thread to ThreadUtils.switchThread and keeps the thread it
        // returns, which the next call and onDetachedFromWindow then use.
        mInfoThread = ThreadUtils.switchThread(mThreads, mInfoThread, () -> {
            // An interruption while waiting on a provider ends the lookup silently, so the button
            // keeps whatever icon and click action it already had.
            try {
                IBitmapInfo found = null;
                // Providers are asked in list order, and the loop stops at the first result with
                // no error and a present value. A provider that errs or returns empty is skipped.
                for (IBitmapInfoProvider f : mInfoProviders) {
                    Result res = Interrupt.checked(() -> f.getInfo(result, id).await());
                    if (!res.hasErr() && ((Optional) res.get()).isPresent()) {
                        found = (IBitmapInfo) ((Optional) res.get()).get();
                        break;
                    }
                }

                if (found != null) {
                    IBitmapInfo i = found;
                    // The view is only changed inside main.runNow, not on the lookup thread.
                    main.runNow(() -> {
                        setVisibility(View.VISIBLE);
                        mImage.setImageResource(i.getIcoResId());
                        setOnClickListener(
                                view -> i.onClickInfo().whenDone(Exec.inMain(), res -> {
                                    // When the info action fails, or no onRefresh was given, the
                                    // click changes nothing. A present DTO hides the button and
                                    // passes its DTId to refresh. An empty value calls
                                    // refresh(null) and leaves the button showing.
                                    if (!res.hasErr() && onRefresh != null) {
                                        Id refreshId = null;
                                        if (((Optional) res.get()).isPresent()) {
                                            setVisibility(View.GONE);
                                            refreshId = ((DTO) ((Optional) res.get()).get()).get(DTId.class).get();
                                        }
                                        onRefresh.refresh(refreshId);
                                    }
                                    return Result.none();
                                })
                        );
                    });
                } else {
                    main.runNow(() -> {
                        setVisibility(View.VISIBLE);
                        mImage.setImageResource(R.drawable.ic_broken_image_white_36dp);
                        // The dialog gets a retry action only when onRefresh exists; a retry
                        // passes a null id, unlike the provider path.
                        Runnable runnable = null;
                        if (onRefresh != null) {
                            runnable = () -> {
                                onRefresh.refresh(null);
                            };
                        }
                        Runnable finalRunnable = runnable;
                        setOnClickListener(
                                view -> Dlg.fixShowError(getContext(), DSErr.auto(cause), finalRunnable, null, Optional.some(new DefaultSourceNameProvider()))
                        );
                    });
                }
            } catch (InterruptedException e) {
                //don't care
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to exactly OUTER_SIZE whatever the parent asks, so the
        // WRAP_CONTENT params in the helpers still give a fixed square.
        int wms = MeasureSpec.makeMeasureSpec(OUTER_SIZE, MeasureSpec.EXACTLY);
        super.onMeasure(wms, wms);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a lookup that is still running, so it makes no more changes to a button that has
        // left the window.
        if (mInfoThread != null) {
            mInfoThread.interrupt();
        }
        super.onDetachedFromWindow();
    }

    public static void addErrorButtonToParent(final FrameLayout parent, List<IBitmapInfoProvider> infoProviders, Throwable cause, Id id, RefreshAction onRefresh) {
        ViewInfoButton info = new ViewInfoButton(parent.getContext());
        // Providers must be set before setError, because the lookup thread reads mInfoProviders
        // when it runs.
        info.setInfoProviders(infoProviders);
        info.setError(cause, id, onRefresh);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        parent.addView(info, lp);
        UtilAnimation.animateAppearance(info);
    }

    public static void addWarningButtonToParent(final FrameLayout parent, @DrawableRes int icon, Runnable onClickAction) {
        ViewInfoButton info = new ViewInfoButton(parent.getContext());
        info.setWarning(icon, onClickAction);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        parent.addView(info, lp);
        UtilAnimation.animateAppearance(info);
    }

    /**
     * Receives the outcome of a successful info action or a retry from the error dialog.
     */
    public interface RefreshAction {
        /**
         * Called from the ui thread.
         *
         * @param replacementId the replacement, if one is now available, otherwise null
         */
        void refresh(@Nullable Id replacementId);
    }
}
