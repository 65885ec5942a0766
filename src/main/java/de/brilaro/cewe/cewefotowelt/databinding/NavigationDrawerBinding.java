/*
 * Binds the navigation_drawer layout, whose DrawerLayout root holds a LayoutFrame content area and
 * a ListView drawer. bind finds the two children by id and reuses the root itself as drawerLayout,
 * so rootView and drawerLayout are one object. Any missing child aborts binding with a
 * NullPointerException naming its resource id.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.cewe.cewefotowelt.R;

public final class NavigationDrawerBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LayoutFrame contentFrame;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ListView leftDrawer;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private NavigationDrawerBinding(@NonNull DrawerLayout rootView,
      @NonNull LayoutFrame contentFrame, @NonNull DrawerLayout drawerLayout,
      @NonNull ListView leftDrawer) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
  }

  @NonNull
  public DrawerLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDrawerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.content_frame;
      LayoutFrame contentFrame = rootView.findViewById(id);
      if (contentFrame == null) {
        break missingId;
      }

      // The drawer layout is the root, so it is cast instead of looked up and id is not updated; a
      // root of another type throws ClassCastException here, after content_frame has already been
      // found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ListView leftDrawer = rootView.findViewById(id);
      if (leftDrawer == null) {
        break missingId;
      }

      return new NavigationDrawerBinding((DrawerLayout) rootView, contentFrame, drawerLayout,
          leftDrawer);
    }
    // Reached only through break missingId, with id holding the first lookup that returned null;
    // if both children are missing, that is content_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
