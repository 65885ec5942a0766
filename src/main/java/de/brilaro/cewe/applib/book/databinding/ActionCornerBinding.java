/*
 * Gives typed access to the two image views of layout action_corner, backButton and backButtonArc.
 * Both are required: bind throws a NullPointerException naming the first one it cannot find.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;

public final class ActionCornerBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView backButtonArc;

  private ActionCornerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull AppCompatImageView backButtonArc) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backButtonArc = backButtonArc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionCornerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionCornerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, then adds the root to parent only if requested; attaching requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.action_corner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionCornerBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in declaration order, so when both views are missing only backButton is reported.
    missingId: {
      AppCompatImageView backButton = rootView.findViewById(R.id.backButton);
      if (backButton == null) {
        id = R.id.backButton;
        break missingId;
      }
      AppCompatImageView backButtonArc = rootView.findViewById(R.id.backButtonArc);
      if (backButtonArc == null) {
        id = R.id.backButtonArc;
        break missingId;
      }
      // The root is cast to ConstraintLayout; any other root type throws ClassCastException.
      return new ActionCornerBinding((ConstraintLayout) rootView, backButton, backButtonArc);
    }
    // Reached only via break; the stored id becomes a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
