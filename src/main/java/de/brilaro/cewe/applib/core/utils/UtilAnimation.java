package de.brilaro.cewe.applib.core.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fading of views as they appear and disappear.
 */
public final class UtilAnimation {
    private static final long DURATION_MS = 300;

    private UtilAnimation() {
    }

    /** Makes the view visible and fades it in; returns the started animation. */
    public static Animator animateAppearance(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(DURATION_MS);
        animator.start();
        return animator;
    }

    /** Fades the view out; returns the started animation, to listen for its end. */
    public static Animator animateDisappearance(View view) {
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f).setDuration(DURATION_MS);
        animator.start();
        return animator;
    }
}
