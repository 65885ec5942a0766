/*
 * Wraps the manage_space_activity layout so callers reach its two buttons and seven text views as
 * typed, non-null fields instead of repeated lookups. A caller either inflates the layout through
 * one of the inflate overloads or hands an existing view to bind. Both paths end in bind, which
 * finds each view by id, stops at the first missing one, and otherwise calls the private
 * constructor. The resulting object only holds references to views, so it stays usable for as long
 * as that view tree is.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ManageSpaceActivityBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button clearProjectsStorage;

  @NonNull
  public final Button cleardataStorage;

  @NonNull
  public final TextView deleteDataTitle;

  @NonNull
  public final TextView deleteProjectsTitle;

  @NonNull
  public final TextView descriptionDeleteData;

  @NonNull
  public final TextView descriptionDeleteProjects;

  @NonNull
  public final TextView storageAmountProjects;

  @NonNull
  public final TextView storageAmountdata;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this, and only after every argument has been checked for null, which is what
   * makes the NonNull annotations on the fields hold.
   */
  private ManageSpaceActivityBinding(@NonNull ConstraintLayout rootView, @NonNull Button clearProjectsStorage,
      @NonNull Button cleardataStorage, @NonNull TextView deleteDataTitle,
      @NonNull TextView deleteProjectsTitle, @NonNull TextView descriptionDeleteData,
      @NonNull TextView descriptionDeleteProjects, @NonNull TextView storageAmountProjects,
      @NonNull TextView storageAmountdata, @NonNull TextView title) {
    this.rootView = rootView;
    this.clearProjectsStorage = clearProjectsStorage;
    this.cleardataStorage = cleardataStorage;
    this.deleteDataTitle = deleteDataTitle;
    this.deleteProjectsTitle = deleteProjectsTitle;
    this.descriptionDeleteData = descriptionDeleteData;
    this.descriptionDeleteProjects = descriptionDeleteProjects;
    this.storageAmountProjects = storageAmountProjects;
    this.storageAmountdata = storageAmountdata;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageSpaceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageSpaceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root from that container,
    // while false keeps the root detached; any attaching is done by hand below.
    View root = inflater.inflate(R.layout.manage_space_activity, parent, false);
    // A non-null parent is required when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageSpaceActivityBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the resource id of the first missing view.
    int id;
    missingId: {
      id = R.id.clearProjectsStorage;
      Button clearProjectsStorage = rootView.findViewById(id);
      if (clearProjectsStorage == null) {
        break missingId;
      }

      id = R.id.cleardataStorage;
      Button cleardataStorage = rootView.findViewById(id);
      if (cleardataStorage == null) {
        break missingId;
      }

      id = R.id.deleteDataTitle;
      TextView deleteDataTitle = rootView.findViewById(id);
      if (deleteDataTitle == null) {
        break missingId;
      }

      // Field names follow the id with underscores turned into camel case, so
      // delete_projects_title becomes deleteProjectsTitle; ids already in camel case, such as
      // cleardataStorage, keep their spelling.
      id = R.id.delete_projects_title;
      TextView deleteProjectsTitle = rootView.findViewById(id);
      if (deleteProjectsTitle == null) {
        break missingId;
      }

      id = R.id.description_delete_data;
      TextView descriptionDeleteData = rootView.findViewById(id);
      if (descriptionDeleteData == null) {
        break missingId;
      }

      id = R.id.description_delete_projects;
      TextView descriptionDeleteProjects = rootView.findViewById(id);
      if (descriptionDeleteProjects == null) {
        break missingId;
      }

      id = R.id.storageAmountProjects;
      TextView storageAmountProjects = rootView.findViewById(id);
      if (storageAmountProjects == null) {
        break missingId;
      }

      id = R.id.storageAmountdata;
      TextView storageAmountdata = rootView.findViewById(id);
      if (storageAmountdata == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ManageSpaceActivityBinding((ConstraintLayout) rootView, clearProjectsStorage,
          cleardataStorage, deleteDataTitle, deleteProjectsTitle, descriptionDeleteData,
          descriptionDeleteProjects, storageAmountProjects, storageAmountdata, title);
    }
    // Reached only through a break. getResourceName returns the full package:id/name form, so a
    // missing cleardataStorage yields a message ending in id/cleardataStorage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
