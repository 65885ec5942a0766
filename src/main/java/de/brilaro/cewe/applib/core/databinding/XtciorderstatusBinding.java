/*
 * Holds typed references to the order-status screen: header views, body views with a table of
 * positions, an action text, a scroll view and a swipe-refresh layout, all under a root
 * LinearLayout. inflate creates the tree from R.layout.xtciorderstatus and calls bind. bind looks
 * up the ten views by id one after another and stops at the first missing one; otherwise it builds
 * the binding. Callers then reach the views through the public final fields or getRoot, and none
 * of these references change after construction.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.brilaro.cewe.applib.core.R;

public final class XtciorderstatusBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView xosActionButton;

  @NonNull
  public final TableLayout xosBodyPositions;

  @NonNull
  public final AppCompatTextView xosBodySubtitle;

  @NonNull
  public final AppCompatTextView xosBodyTitle;

  @NonNull
  public final LinearLayout xosHeader;

  @NonNull
  public final AppCompatImageView xosHeaderImage;

  @NonNull
  public final AppCompatTextView xosHeaderSubtitle;

  @NonNull
  public final AppCompatTextView xosHeaderTitle;

  @NonNull
  public final ScrollView xosScroll;

  @NonNull
  public final SwipeRefreshLayout xosSwipeRefresh;

  /**
   * The constructor is private, so instances come only from bind, which ensures every argument was
   * actually found in the view tree.
   */
  private XtciorderstatusBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView xosActionButton, @NonNull TableLayout xosBodyPositions,
      @NonNull AppCompatTextView xosBodySubtitle, @NonNull AppCompatTextView xosBodyTitle,
      @NonNull LinearLayout xosHeader, @NonNull AppCompatImageView xosHeaderImage,
      @NonNull AppCompatTextView xosHeaderSubtitle, @NonNull AppCompatTextView xosHeaderTitle,
      @NonNull ScrollView xosScroll, @NonNull SwipeRefreshLayout xosSwipeRefresh) {
    this.rootView = rootView;
    this.xosActionButton = xosActionButton;
    this.xosBodyPositions = xosBodyPositions;
    this.xosBodySubtitle = xosBodySubtitle;
    this.xosBodyTitle = xosBodyTitle;
    this.xosHeader = xosHeader;
    this.xosHeaderImage = xosHeaderImage;
    this.xosHeaderSubtitle = xosHeaderSubtitle;
    this.xosHeaderTitle = xosHeaderTitle;
    this.xosScroll = xosScroll;
    this.xosSwipeRefresh = xosSwipeRefresh;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XtciorderstatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XtciorderstatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is attached in the next step, and only if
    // attachToParent is set.
    View root = inflater.inflate(R.layout.xtciorderstatus, parent, false);
    // Attaching requires a non-null parent; the single-argument inflate always passes null with
    // false, so it never reaches this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XtciorderstatusBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up id, so a missing view can be named in the error.
    int id;
    // Each findViewById searches the root and all its descendants, not only direct children, so
    // these views may sit at any depth in the layout.
    missingId: {
      // Lookups go in alphabetical field order. If xos_header and xos_scroll are both missing,
      // only xos_header is reported, because the block exits at its check.
      id = R.id.xos_action_button;
      AppCompatTextView xosActionButton = rootView.findViewById(id);
      if (xosActionButton == null) {
        break missingId;
      }

      id = R.id.xos_body_positions;
      TableLayout xosBodyPositions = rootView.findViewById(id);
      if (xosBodyPositions == null) {
        break missingId;
      }

      id = R.id.xos_body_subtitle;
      AppCompatTextView xosBodySubtitle = rootView.findViewById(id);
      if (xosBodySubtitle == null) {
        break missingId;
      }

      id = R.id.xos_body_title;
      AppCompatTextView xosBodyTitle = rootView.findViewById(id);
      if (xosBodyTitle == null) {
        break missingId;
      }

      id = R.id.xos_header;
      LinearLayout xosHeader = rootView.findViewById(id);
      if (xosHeader == null) {
        break missingId;
      }

      id = R.id.xos_header_image;
      AppCompatImageView xosHeaderImage = rootView.findViewById(id);
      if (xosHeaderImage == null) {
        break missingId;
      }

      id = R.id.xos_header_subtitle;
      AppCompatTextView xosHeaderSubtitle = rootView.findViewById(id);
      if (xosHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.xos_header_title;
      AppCompatTextView xosHeaderTitle = rootView.findViewById(id);
      if (xosHeaderTitle == null) {
        break missingId;
      }

      id = R.id.xos_scroll;
      ScrollView xosScroll = rootView.findViewById(id);
      if (xosScroll == null) {
        break missingId;
      }

      id = R.id.xos_swipe_refresh;
      SwipeRefreshLayout xosSwipeRefresh = rootView.findViewById(id);
      if (xosSwipeRefresh == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException here instead of the missing-view error.
      return new XtciorderstatusBinding((LinearLayout) rootView, xosActionButton, xosBodyPositions,
          xosBodySubtitle, xosBodyTitle, xosHeader, xosHeaderImage, xosHeaderSubtitle,
          xosHeaderTitle, xosScroll, xosSwipeRefresh);
    }
    // This line is reached only through a break, when id still holds the id of the view just found
    // missing; getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
