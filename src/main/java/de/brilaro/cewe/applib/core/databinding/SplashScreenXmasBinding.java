/*
 * Binds a seasonal variant of the splash screen layout: the same ConstraintLayout root, image,
 * progress bar and progress text, plus an AppCompatImageView for the tree. Inflation goes through
 * the inflate overloads into bind, which checks the four views in turn. bind throws on the first
 * missing view and reports its resource name. The three shared views use the same ids as those
 * bound by the plain splash screen holder.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class SplashScreenXmasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashScreenImage;

  @NonNull
  public final ProgressBar splashScreenProgressBar;

  @NonNull
  public final TextView splashScreenProgressText;

  @NonNull
  public final AppCompatImageView xmasTree;

  private SplashScreenXmasBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splashScreenImage, @NonNull ProgressBar splashScreenProgressBar,
      @NonNull TextView splashScreenProgressText, @NonNull AppCompatImageView xmasTree) {
    this.rootView = rootView;
    this.splashScreenImage = splashScreenImage;
    this.splashScreenProgressBar = splashScreenProgressBar;
    this.splashScreenProgressText = splashScreenProgressText;
    this.xmasTree = xmasTree;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenXmasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenXmasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the layout's own root as the return value. The
    // optional attach is done afterwards with addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.splash_screen_xmas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenXmasBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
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

      id = R.id.xmas_tree;
      // The tree is the last lookup, so it is reported as missing only when the three shared views
      // are all present.
      AppCompatImageView xmasTree = rootView.findViewById(id);
      if (xmasTree == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new SplashScreenXmasBinding((ConstraintLayout) rootView, splashScreenImage,
          splashScreenProgressBar, splashScreenProgressText, xmasTree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
