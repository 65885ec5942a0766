/*
 * Binds view_progess_skd30_migration: a ConstraintLayout root with a logo image, a progress bar
 * and a description text. Either inflate overload inflates the layout detached and passes it to
 * bind. bind requires all three children and a ConstraintLayout root, and otherwise throws.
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

import de.brilaro.cewe.applib.core.R;

public final class ViewProgessSkd30MigrationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ceweLogo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressDescription;

  private ViewProgessSkd30MigrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ceweLogo, @NonNull ProgressBar progressBar,
      @NonNull TextView progressDescription) {
    this.rootView = rootView;
    this.ceweLogo = ceweLogo;
    this.progressBar = progressBar;
    this.progressDescription = progressDescription;
  }

  @NonNull
  public View getRoot() {
    // Same object as getRoot_2, returned as a View.
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ViewProgessSkd30MigrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgessSkd30MigrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false during inflation; the optional addView runs afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.view_progess_skd30_migration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgessSkd30MigrationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Order is logo, progress bar, description. If both the logo and the description are missing,
    // the exception names cewe_logo.
    missingId: {
      id = R.id.cewe_logo;
      ImageView ceweLogo = rootView.findViewById(id);
      if (ceweLogo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressDescription;
      TextView progressDescription = rootView.findViewById(id);
      if (progressDescription == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; this check is reached
      // only when all children exist.
      return new ViewProgessSkd30MigrationBinding((ConstraintLayout) rootView, ceweLogo,
          progressBar, progressDescription);
    }
    // Resolves the missing numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
