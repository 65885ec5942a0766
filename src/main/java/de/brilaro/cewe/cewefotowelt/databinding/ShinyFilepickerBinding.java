/*
 * Binds the shiny_filepicker layout: a ConstraintLayout root with a bottom bar and a RecyclerView
 * list, both located by id. inflate creates the view tree and passes it to bind, which resolves
 * the two children in order. It returns a binding whose final fields keep referring to them, and a
 * missing child ends in a NullPointerException carrying the resource name.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.cewefotowelt.R;

public final class ShinyFilepickerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar bottomBar;

  @NonNull
  public final RecyclerView sourcesList;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private ShinyFilepickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonNavigationBottomBar bottomBar, @NonNull RecyclerView sourcesList) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.sourcesList = sourcesList;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ShinyFilepickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShinyFilepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shiny_filepicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShinyFilepickerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup jumps past the return to the throw below, leaving id at the view just
    // tried; with bottom_bar present but sources_list absent, the message names sources_list.
    missingId: {
      id = R.id.bottom_bar;
      ViewButtonNavigationBottomBar bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.sources_list;
      RecyclerView sourcesList = rootView.findViewById(id);
      if (sourcesList == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, so a wrong root type is reported only when both
      // children exist.
      return new ShinyFilepickerBinding((ConstraintLayout) rootView, bottomBar, sourcesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
