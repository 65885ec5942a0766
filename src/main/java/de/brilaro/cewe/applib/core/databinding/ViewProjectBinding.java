/*
 * Binds view_project: a RelativeLayout root with two online status views, four texts, a preview
 * image and a progress bar. Both inflate overloads end in bind, which checks eight child ids in a
 * fixed order. bind then reuses the root as projectViewLayout, so two public handles,
 * projectViewLayout and getRoot_2, refer to the same object. It throws NullPointerException on the
 * first missing id, or ClassCastException if the root is not a RelativeLayout.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.workspace.projectview.ViewProjectOnlineStatusDescription;
import de.brilaro.cewe.applib.core.ui.task.workspace.projectview.ViewProjectOnlineStatusIndicator;
import de.brilaro.uni_image.UniImage;

public final class ViewProjectBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewProjectOnlineStatusDescription onlineStatusDescription;

  @NonNull
  public final ViewProjectOnlineStatusIndicator onlineStatusIndicator;

  @NonNull
  public final AppCompatTextView projectDateAndTime;

  @NonNull
  public final AppCompatTextView projectName;

  @NonNull
  public final UniImage projectPreview;

  @NonNull
  public final AppCompatTextView projectProductName;

  @NonNull
  public final ProgressBar projectProgress;

  @NonNull
  public final AppCompatTextView projectSize;

  /**
   * Not a child view: bind assigns the root itself here, so this is the same object that getRoot_2
   * returns.
   */
  @NonNull
  public final RelativeLayout projectViewLayout;

  private ViewProjectBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewProjectOnlineStatusDescription onlineStatusDescription,
      @NonNull ViewProjectOnlineStatusIndicator onlineStatusIndicator,
      @NonNull AppCompatTextView projectDateAndTime, @NonNull AppCompatTextView projectName,
      @NonNull UniImage projectPreview, @NonNull AppCompatTextView projectProductName,
      @NonNull ProgressBar projectProgress, @NonNull AppCompatTextView projectSize,
      @NonNull RelativeLayout projectViewLayout) {
    this.rootView = rootView;
    this.onlineStatusDescription = onlineStatusDescription;
    this.onlineStatusIndicator = onlineStatusIndicator;
    this.projectDateAndTime = projectDateAndTime;
    this.projectName = projectName;
    this.projectPreview = projectPreview;
    this.projectProductName = projectProductName;
    this.projectProgress = projectProgress;
    this.projectSize = projectSize;
    this.projectViewLayout = projectViewLayout;
  }

  @NonNull
  public View getRoot() {
    // Same object as getRoot_2 and projectViewLayout, returned as View.
    return getRoot_2();
  }

  @NonNull
  public RelativeLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ViewProjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true, the root is added by addView, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProjectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The eight lookups run in declaration order and stop at the first null. For example, with
    // both project_name and project_size absent, the message names project_name, since
    // project_size is never searched.
    missingId: {
      id = R.id.online_status_description;
      ViewProjectOnlineStatusDescription onlineStatusDescription = rootView.findViewById(id);
      if (onlineStatusDescription == null) {
        break missingId;
      }

      id = R.id.online_status_indicator;
      ViewProjectOnlineStatusIndicator onlineStatusIndicator = rootView.findViewById(id);
      if (onlineStatusIndicator == null) {
        break missingId;
      }

      id = R.id.project_date_and_time;
      AppCompatTextView projectDateAndTime = rootView.findViewById(id);
      if (projectDateAndTime == null) {
        break missingId;
      }

      id = R.id.project_name;
      AppCompatTextView projectName = rootView.findViewById(id);
      if (projectName == null) {
        break missingId;
      }

      id = R.id.project_preview;
      UniImage projectPreview = rootView.findViewById(id);
      if (projectPreview == null) {
        break missingId;
      }

      id = R.id.project_product_name;
      AppCompatTextView projectProductName = rootView.findViewById(id);
      if (projectProductName == null) {
        break missingId;
      }

      id = R.id.project_progress;
      ProgressBar projectProgress = rootView.findViewById(id);
      if (projectProgress == null) {
        break missingId;
      }

      id = R.id.project_size;
      AppCompatTextView projectSize = rootView.findViewById(id);
      if (projectSize == null) {
        break missingId;
      }

      // No lookup is made for this view, so it has no missing-id check. The cast throws
      // ClassCastException if the root is not a RelativeLayout, and only after all eight children
      // were found.
      RelativeLayout projectViewLayout = (RelativeLayout) rootView;

      // Casts the same root again; by this point the cast on the line above has already succeeded.
      return new ViewProjectBinding((RelativeLayout) rootView, onlineStatusDescription,
          onlineStatusIndicator, projectDateAndTime, projectName, projectPreview,
          projectProductName, projectProgress, projectSize, projectViewLayout);
    }
    // The message names the first id that was not found, resolved to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
