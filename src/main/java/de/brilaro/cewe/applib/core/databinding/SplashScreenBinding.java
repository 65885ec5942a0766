/*
 * Binds the splash screen layout, which is a ConstraintLayout root with an image, a progress bar
 * and a progress text. Both inflate overloads inflate the layout and pass its root to bind. bind
 * looks the three views up in a fixed order and stops at the first one that is absent. The holder
 * is built only when all three are found, so its fields are never null; a missing view instead
 * raises a NullPointerException naming that view's resource.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class SplashScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashScreenImage;

  @NonNull
  public final ProgressBar splashScreenProgressBar;

  @NonNull
  public final TextView splashScreenProgressText;

  private SplashScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splashScreenImage, @NonNull ProgressBar splashScreenProgressBar,
      @NonNull TextView splashScreenProgressText) {
    this.rootView = rootView;
    this.splashScreenImage = splashScreenImage;
    this.splashScreenProgressBar = splashScreenProgressBar;
    this.splashScreenProgressText = splashScreenProgressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, so the returned view is always the layout's root and not
    // the parent, which the cast in bind needs.
    View root = inflater.inflate(R.layout.splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The image, bar and text are checked in that order, so a layout lacking both the bar and the
    // text reports only the bar.
    missingId: {
      id = R.id.splash_screen_image;
      ImageView splashScreenImage = rootView.findViewById(id);
      if (splashScreenImage == null) {
        break missingId;
      }

      id = R.id.splash_screen_progress_bar;
      ProgressBar splashScreenProgressBar = rootView.findViewById(id);
      if (splashScreenProgressBar == null) {
        break missingId;
      }

      id = R.id.splash_screen_progress_text;
      TextView splashScreenProgressText = rootView.findViewById(id);
      if (splashScreenProgressText == null) {
        break missingId;
      }

      return new SplashScreenBinding((ConstraintLayout) rootView, splashScreenImage,
          splashScreenProgressBar, splashScreenProgressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
