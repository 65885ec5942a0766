/*
 * Wraps the views of the photo-selection layout so callers get typed references instead of
 * repeated lookups. Both inflate overloads build the layout and end in bind, and bind can also
 * take a root that was inflated elsewhere. bind looks up the bottom bar, then the expanded image,
 * then the navigation frame by ID. It stops at the first one it cannot find and throws with that
 * ID's resource name.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.view_navigation.NavigableFrame;

// CHECKSTYLE-IGNORE-ALL
public final class PhotobookPhotoselectionBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar bottomBar;

  @NonNull
  public final ExpandedImageView expandedImage;

  @NonNull
  public final NavigableFrame navFrame;

  private PhotobookPhotoselectionBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewButtonNavigationBottomBar bottomBar, @NonNull ExpandedImageView expandedImage,
      @NonNull NavigableFrame navFrame) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.expandedImage = expandedImage;
    this.navFrame = navFrame;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * returned unattached.
   */
  @NonNull
  public static PhotobookPhotoselectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookPhotoselectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching so the inflater returns the layout's own root rather than
    // the parent, which is what bind needs. The parent still supplies layout parameters, and
    // attaching happens on the next lines.
    View root = inflater.inflate(R.layout.photobook_photoselection, parent, false);
    // A true flag needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookPhotoselectionBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reports its ID below.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      ViewButtonNavigationBottomBar bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.expanded_image;
      ExpandedImageView expandedImage = rootView.findViewById(id);
      if (expandedImage == null) {
        break missingId;
      }

      id = R.id.nav_frame;
      NavigableFrame navFrame = rootView.findViewById(id);
      if (navFrame == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. A root that is not a RelativeLayout fails
      // at this cast with ClassCastException.
      return new PhotobookPhotoselectionBinding((RelativeLayout) rootView, bottomBar,
          expandedImage, navFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
