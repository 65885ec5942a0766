/*
 * Binds layout activity_project_highlights and exposes its RecyclerView with id recyclerView. bind
 * throws a NullPointerException with the resource name when that view is absent.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;

public final class ActivityProjectHighlightsBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityProjectHighlightsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProjectHighlightsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectHighlightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root itself; it is then added to
    // parent only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_project_highlights, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectHighlightsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findViewById searches the root's subtree; a null result means the required list is
      // missing.
      RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }
      // Casting assumes the layout root is a ConstraintLayout.
      return new ActivityProjectHighlightsBinding((ConstraintLayout) rootView, recyclerView);
    }
    // Only reachable through break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
