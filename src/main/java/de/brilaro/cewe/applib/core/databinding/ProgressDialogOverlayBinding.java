/*
 * Binds a progress overlay layout: a ConstraintLayout root with a progress bar, a LinearLayout,
 * and title, description and cancel text views. inflate creates the layout and delegates to bind.
 * bind resolves five views by ID in the order bar, cancel, description, layout, title. The first
 * absent one ends the search with a NullPointerException naming it. The cancel entry is typed
 * TextView, not Button.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;

// CHECKSTYLE-IGNORE-ALL
public final class ProgressDialogOverlayBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressOverlayBar;

  @NonNull
  public final TextView progressOverlayCancel;

  @NonNull
  public final TextView progressOverlayDescription;

  @NonNull
  public final LinearLayout progressOverlayLayout;

  @NonNull
  public final TextView progressOverlayTitle;

  private ProgressDialogOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressOverlayBar, @NonNull TextView progressOverlayCancel,
      @NonNull TextView progressOverlayDescription,
      @NonNull LinearLayout progressOverlayLayout, @NonNull TextView progressOverlayTitle) {
    this.rootView = rootView;
    this.progressOverlayBar = progressOverlayBar;
    this.progressOverlayCancel = progressOverlayCancel;
    this.progressOverlayDescription = progressOverlayDescription;
    this.progressOverlayLayout = progressOverlayLayout;
    this.progressOverlayTitle = progressOverlayTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, only lends layout parameters during inflation. attachToParent true
   * additionally needs it to be non-null.
   */
  @NonNull
  public static ProgressDialogOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here makes the inflater return the layout root for bind. Attaching, if requested, is
    // done on the next lines.
    View root = inflater.inflate(R.layout.progress_dialog_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogOverlayBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reports its ID below.
    int id;
    // Lookups go in field order. If only the title view were missing, the first four succeed and
    // the block is left with id set to the title's ID.
    missingId: {
      id = R.id.progressOverlayBar;
      ProgressBar progressOverlayBar = rootView.findViewById(id);
      if (progressOverlayBar == null) {
        break missingId;
      }

      id = R.id.progressOverlayCancel;
      TextView progressOverlayCancel = rootView.findViewById(id);
      if (progressOverlayCancel == null) {
        break missingId;
      }

      id = R.id.progressOverlayDescription;
      TextView progressOverlayDescription = rootView.findViewById(id);
      if (progressOverlayDescription == null) {
        break missingId;
      }

      id = R.id.progressOverlayLayout;
      LinearLayout progressOverlayLayout = rootView.findViewById(id);
      if (progressOverlayLayout == null) {
        break missingId;
      }

      id = R.id.progressOverlayTitle;
      TextView progressOverlayTitle = rootView.findViewById(id);
      if (progressOverlayTitle == null) {
        break missingId;
      }

      // The root is cast last, so a wrong root type surfaces as ClassCastException only after all
      // five children were found.
      return new ProgressDialogOverlayBinding((ConstraintLayout) rootView, progressOverlayBar,
          progressOverlayCancel, progressOverlayDescription, progressOverlayLayout,
          progressOverlayTitle);
    }
    // getResourceName turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
