/*
 * Binds view_projectimport_prompt: a LinearLayout root holding an info text, a progress bar and a
 * text named as a button. The root is also exposed as sdk30ManualMigrationPromptLayout. Both
 * inflate overloads inflate the layout detached and call bind. bind checks the children in order,
 * casts the root partway through, and throws on the first failure.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

public final class ViewProjectimportPromptBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView sdk30ManualMigrationPromptInfoText;

  /**
   * Set from the root in bind, not found by id, so it is the same object that getRoot_2 returns.
   */
  @NonNull
  public final LinearLayout sdk30ManualMigrationPromptLayout;

  @NonNull
  public final ProgressBar sdk30projectProgressBar;

  @NonNull
  public final AppCompatTextView sdk30safButton;

  private ViewProjectimportPromptBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView sdk30ManualMigrationPromptInfoText,
      @NonNull LinearLayout sdk30ManualMigrationPromptLayout,
      @NonNull ProgressBar sdk30projectProgressBar, @NonNull AppCompatTextView sdk30safButton) {
    this.rootView = rootView;
    this.sdk30ManualMigrationPromptInfoText = sdk30ManualMigrationPromptInfoText;
    this.sdk30ManualMigrationPromptLayout = sdk30ManualMigrationPromptLayout;
    this.sdk30projectProgressBar = sdk30projectProgressBar;
    this.sdk30safButton = sdk30safButton;
  }

  @NonNull
  public View getRoot() {
    // Same object as getRoot_2 and sdk30ManualMigrationPromptLayout, widened to View.
    return getRoot_2();
  }

  @NonNull
  public LinearLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ViewProjectimportPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProjectimportPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false; with attachToParent true, parent must be non-null for the addView that
    // follows.
    View root = inflater.inflate(R.layout.view_projectimport_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProjectimportPromptBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Order is info text, root cast, progress bar, button. If the progress bar and the button are
    // both absent, the message names sdk30project_progressBar.
    missingId: {
      id = R.id.sdk30ManualMigrationPromptInfoText;
      AppCompatTextView sdk30ManualMigrationPromptInfoText = rootView.findViewById(id);
      if (sdk30ManualMigrationPromptInfoText == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, ClassCastException is thrown here, before the progress
      // bar and the button are looked up.
      LinearLayout sdk30ManualMigrationPromptLayout = (LinearLayout) rootView;

      id = R.id.sdk30project_progressBar;
      ProgressBar sdk30projectProgressBar = rootView.findViewById(id);
      if (sdk30projectProgressBar == null) {
        break missingId;
      }

      id = R.id.sdk30safButton;
      AppCompatTextView sdk30safButton = rootView.findViewById(id);
      if (sdk30safButton == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as the prompt layout, so both fields
      // refer to the same object.
      return new ViewProjectimportPromptBinding((LinearLayout) rootView,
          sdk30ManualMigrationPromptInfoText, sdk30ManualMigrationPromptLayout,
          sdk30projectProgressBar, sdk30safButton);
    }
    // The id left by the last failed lookup is resolved to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
