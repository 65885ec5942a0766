/*
 * Binds the lottie_test layout, whose root is a Lottie animation view with nothing inside it. bind
 * checks for null and casts the root. The same view is stored both as rootView and as lottieTest,
 * so either reference drives the one animation.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import de.brilaro.cewe.cewefotowelt.R;

public final class LottieTestBinding {
  @NonNull
  private final LottieAnimationView rootView;

  @NonNull
  public final LottieAnimationView lottieTest;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private LottieTestBinding(@NonNull LottieAnimationView rootView,
      @NonNull LottieAnimationView lottieTest) {
    this.rootView = rootView;
    this.lottieTest = lottieTest;
  }

  @NonNull
  public LottieAnimationView getRootView() {
    return rootView;
  }

  @NonNull
  public static LottieTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LottieTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps attaching optional; with
    // attachToParent true, parent must not be null or addView fails.
    View root = inflater.inflate(R.layout.lottie_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieTestBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LottieAnimationView lottieTest = (LottieAnimationView) rootView;

    return new LottieTestBinding((LottieAnimationView) rootView, lottieTest);
  }
}
