/*
 * Draws its children clipped to a mask drawable through UtilDrawable.drawClippedToMask. The mask
 * is either a configured drawable or the first child's background. A ViewComponent built on
 * VisibilityChecker receives attach, detach and temporary-detach calls from the layout. When its
 * onVisibilityChanged gets true, it switches the host to a hardware layer and fades it from alpha
 * 0 to 1. While isVisible is false the masked path draws nothing. Styled attributes choose the
 * mask, whether it multiplies, and whether visibility tracking and fading are on.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.core.utils.VisibilityChecker;

/**
 * This FrameLayout clips its content to a mask drawable
 */
public class MaskedFrameLayout extends ViewFixedAspectRatio {
    /**
     * Its two-argument dispatchDraw uses the first child's background when that flag is set, or
     * null without children; otherwise it uses the configured mask.
     */
    private ViewComponent mMaskComponent = new ViewComponent(this) {
        @Override
        public void dispatchDraw(Canvas onDrawCanvas, Runnable callToSuper) {
            MaskedFrameLayout h = (MaskedFrameLayout) getHost();
            Drawable mask = h.getUseContentBackgroundAsMask() ? h.getChildCount() > 0 ? h.getChildAt(0).getBackground() : null : h.getMask();
            UtilDrawable.drawClippedToMask(h.getWidth(), h.getHeight(), mask, onDrawCanvas, callToSuper);
        }
    };
    /**
     * Overwritten by the constructor from childBackgroundAsMask, which defaults to false.
     */
    private boolean mUseContentBackgroundAsMask = true;
    private Drawable mMask = null;
    /**
     * MULTIPLY when setMask gets multiply true, otherwise SRC_ATOP.
     */
    private PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;

    public static class ViewComponent extends VisibilityChecker {

        public ViewComponent(int checkInterval, View host) {
            super(checkInterval, host);
        }

        public ViewComponent(View host) {
            super(host);
        }

        /**
         * Fade-in animator; null while animation is off, so it is checked before each use.
         */
        ObjectAnimator anim;

        private void setupAnim(View host) {
            main.runNow(() -> {
                // The host starts transparent so that the 500 ms accelerate-decelerate fade to 1
                // is visible.
                host.setAlpha(0f);
                anim = ObjectAnimator.ofFloat(host, "alpha", 0f, 1f);
                anim.setDuration(500L);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());

            });

        }

        public void setAnimated(boolean animated) {
            main.runNow(() -> {
                if (animated) {
                    if (hostView.get() != null) {
                        setupAnim(hostView.get());
                    }
                } else {
                    anim = null;
                }
            });
        }

        protected void inMain(Runnable r) {
            main.runNow(r);
        }

        @Override
        protected void onVisibilityChanged(boolean isVisible) {
            super.onVisibilityChanged(isVisible);
            final View host = getHost();
            if (host == null) {
                return;
            }
            if (!isVisible) {
                inMain(() -> {
                    // Cancelling and zeroing alpha makes the next show fade in again from 0.
                    if (anim != null) {
                        anim.cancel();
                        host.setAlpha(0f);
                    }
                    // The hardware layer is kept only while visible.
                    host.setLayerType(View.LAYER_TYPE_NONE, null);
                });
            } else {
                inMain(() -> {
                    host.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    if (anim != null) {
                        anim.setTarget(host);

                        // start the fade-in after a short delay
                        main.runDelayed(() -> {
                            // The null check repeats because setAnimated(false) may clear the
                            // animator during the 10 ms delay.
                            host.invalidate();
                            if (anim != null) {
                                anim.start();
                            }

                        }, 10);
                    }
                });
            }
        }

        public void dispatchDraw(final Canvas onDrawCanvas, Runnable callToSuper) {
            dispatchDraw(onDrawCanvas, PorterDuff.Mode.SRC_ATOP, callToSuper);
        }

        public void dispatchDraw(final Canvas onDrawCanvas, PorterDuff.Mode mode, Runnable callToSuper) {
            // While not visible nothing is drawn, children included.
            if (!isVisible()) {
                return;
            }
            MaskedFrameLayout h = (MaskedFrameLayout) getHost();
            if (h == null) {
                return;
            }
            Drawable mask = h.getMask();
            // The first child's background replaces the configured mask even when that background
            // is null.
            if (h.getUseContentBackgroundAsMask() && h.getChildCount() > 0) {
                View child = h.getChildAt(0);
                if (child != null) {
                    mask = child.getBackground();
                }
            }
            UtilDrawable.drawClippedToMask(h.getWidth(), h.getHeight(), mask, onDrawCanvas, mode, callToSuper);
        }
    }

    public MaskedFrameLayout(Context context) {
        this(context, null);
    }

    public MaskedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.MaskedFrameLayoutDefaultStyle);
    }

    public MaskedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaskedFrameLayout, defStyleAttr, defStyleRes);
        try {
            // The flag is set before setMask, since a non-null mask from the attributes clears it
            // again.
            setUseChildBackgroundAsMask(a.getBoolean(R.styleable.MaskedFrameLayout_childBackgroundAsMask, false));
            setMask(a.getDrawable(R.styleable.MaskedFrameLayout_mask), a.getBoolean(R.styleable.MaskedFrameLayout_multiplyMask, false));
            setUpdateVisibility(a.getBoolean(R.styleable.MaskedFrameLayout_updateVisibility, true));
        } finally {
            a.recycle();
        }

        // With visibility tracking on, the layout starts transparent until the component fades it
        // in.
        if (mMaskComponent.isUpdateVisibility()) {
            setAlpha(0f);
        }
    }

    public void setUpdateVisibility(boolean update) {
        mMaskComponent.setUpdateVisibility(update);
        mMaskComponent.setAnimated(update);
        // Without tracking, the layout is forced visible and made fully opaque on the main thread.
        if (!update) {
            forceUpdateVisibility(true);
            main.runNow(() -> setAlpha(1f));
        }
    }

    public void setUseChildBackgroundAsMask(boolean b) {
        mUseContentBackgroundAsMask = b;
    }

    public void setMask(Drawable mask) {
        setMask(mask, false);
    }

    public void setMask(Drawable mask, boolean multiply) {
        mMask = mask;

        if (multiply) {
            mMode = PorterDuff.Mode.MULTIPLY;
        } else {
            mMode = PorterDuff.Mode.SRC_ATOP;
        }

        // An explicit mask takes priority over the child background.
        if (mask != null) {
            mUseContentBackgroundAsMask = false;
        }
    }

    public boolean getUseContentBackgroundAsMask() {
        return mUseContentBackgroundAsMask;
    }

    public Drawable getMask() {
        return mMask;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mMaskComponent.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMaskComponent.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas onDrawCanvas) {
        if (mMask != null) {
            // Mask bounds follow the current size on every draw.
            mMask.setBounds(0, 0, getWidth(), getHeight());
        }
        // With no mask and the child-background flag off, the component is bypassed, so its
        // visibility check does not apply.
        if (mMask == null && mUseContentBackgroundAsMask == false) {
            super.dispatchDraw(onDrawCanvas);
        } else {
            // The component draws super.dispatchDraw through the mask with the configured blend
            // mode.
            mMaskComponent.dispatchDraw(onDrawCanvas, mMode, () -> {
                super.dispatchDraw(onDrawCanvas);
            });
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mMaskComponent.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mMaskComponent.onFinishTemporaryDetach();
    }

    public void forceUpdateVisibility(boolean force) {
        mMaskComponent.forceUpdateVisibility(force);
    }
}
