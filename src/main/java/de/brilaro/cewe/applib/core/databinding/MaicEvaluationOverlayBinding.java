/*
 * Binds the maic_evaluation_overlay layout under a ConstraintLayout root. It exposes a cancel
 * text, a title, a FrameLayout, and two LinearLayout frames: one holds the error text, the other
 * the ProgressBar and progress text. Both inflate overloads produce a detached root, attach it
 * only when asked, and pass it to bind. bind checks all eight ids in a fixed order and throws at
 * the first one missing, so a binding never exists with any child unresolved. All fields are
 * final, so a binding stays tied to the tree it was built from.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class MaicEvaluationOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView maicEvaluationCancel;

  @NonNull
  public final LinearLayout maicEvaluationErrorFrame;

  @NonNull
  public final TextView maicEvaluationErrorText;

  @NonNull
  public final FrameLayout maicEvaluationLayout;

  @NonNull
  public final ProgressBar maicEvaluationProgress;

  @NonNull
  public final LinearLayout maicEvaluationProgressFrame;

  @NonNull
  public final TextView maicEvaluationProgressText;

  @NonNull
  public final TextView maicEvaluationTitle;

  private MaicEvaluationOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView maicEvaluationCancel, @NonNull LinearLayout maicEvaluationErrorFrame,
      @NonNull TextView maicEvaluationErrorText, @NonNull FrameLayout maicEvaluationLayout,
      @NonNull ProgressBar maicEvaluationProgress,
      @NonNull LinearLayout maicEvaluationProgressFrame,
      @NonNull TextView maicEvaluationProgressText, @NonNull TextView maicEvaluationTitle) {
    this.rootView = rootView;
    this.maicEvaluationCancel = maicEvaluationCancel;
    this.maicEvaluationErrorFrame = maicEvaluationErrorFrame;
    this.maicEvaluationErrorText = maicEvaluationErrorText;
    this.maicEvaluationLayout = maicEvaluationLayout;
    this.maicEvaluationProgress = maicEvaluationProgress;
    this.maicEvaluationProgressFrame = maicEvaluationProgressFrame;
    this.maicEvaluationProgressText = maicEvaluationProgressText;
    this.maicEvaluationTitle = maicEvaluationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaicEvaluationOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_* attributes are not applied, so the caller decides the
    // layout params when placing the overlay.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaicEvaluationOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the overlay's ConstraintLayout, which bind casts.
    // Passing a parent here only lets its layout params be generated, and addView below needs that
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.maic_evaluation_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaicEvaluationOverlayBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // There are eight lookups, in field order: cancel, error frame, error text, layout, progress
    // bar, progress frame, progress text, title. If both maicEvaluationErrorText and
    // maicEvaluationProgress are absent, the thrown message names only maicEvaluationErrorText,
    // and removing that fault then surfaces maicEvaluationProgress.
    missingId: {
      id = R.id.maicEvaluationCancel;
      // A view found under this id but of a non-TextView class raises ClassCastException at this
      // assignment instead of the missing-view path.
      TextView maicEvaluationCancel = rootView.findViewById(id);
      if (maicEvaluationCancel == null) {
        break missingId;
      }

      id = R.id.maicEvaluationErrorFrame;
      LinearLayout maicEvaluationErrorFrame = rootView.findViewById(id);
      if (maicEvaluationErrorFrame == null) {
        break missingId;
      }

      id = R.id.maicEvaluationErrorText;
      TextView maicEvaluationErrorText = rootView.findViewById(id);
      if (maicEvaluationErrorText == null) {
        break missingId;
      }

      id = R.id.maicEvaluationLayout;
      FrameLayout maicEvaluationLayout = rootView.findViewById(id);
      if (maicEvaluationLayout == null) {
        break missingId;
      }

      id = R.id.maicEvaluationProgress;
      ProgressBar maicEvaluationProgress = rootView.findViewById(id);
      if (maicEvaluationProgress == null) {
        break missingId;
      }

      id = R.id.maicEvaluationProgressFrame;
      LinearLayout maicEvaluationProgressFrame = rootView.findViewById(id);
      if (maicEvaluationProgressFrame == null) {
        break missingId;
      }

      id = R.id.maicEvaluationProgressText;
      TextView maicEvaluationProgressText = rootView.findViewById(id);
      if (maicEvaluationProgressText == null) {
        break missingId;
      }

      id = R.id.maicEvaluationTitle;
      TextView maicEvaluationTitle = rootView.findViewById(id);
      if (maicEvaluationTitle == null) {
        break missingId;
      }

      // Reached only after all eight views were found. A root that is not a ConstraintLayout fails
      // this cast with ClassCastException.
      return new MaicEvaluationOverlayBinding((ConstraintLayout) rootView, maicEvaluationCancel,
          maicEvaluationErrorFrame, maicEvaluationErrorText, maicEvaluationLayout,
          maicEvaluationProgress, maicEvaluationProgressFrame, maicEvaluationProgressText,
          maicEvaluationTitle);
    }
    // id still holds the value assigned just before the failed lookup, and getResourceName turns
    // it into the readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
