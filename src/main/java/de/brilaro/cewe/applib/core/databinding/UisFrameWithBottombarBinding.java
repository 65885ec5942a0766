/*
 * Wraps the uis_frame_with_bottombar layout: a ConstraintLayout root holding a
 * ViewButtonNavigationBottomBar and a LoadingFrame. inflate creates the tree and optionally
 * attaches it. bind then resolves both children by id and builds the binding, or throws a
 * NullPointerException naming the first id it could not find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class UisFrameWithBottombarBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar frameBottomBar;

  @NonNull
  public final LoadingFrame frameContent;

  /**
   * Only reached from bind after both children were found, so the NonNull fields hold for every
   * instance.
   */
  private UisFrameWithBottombarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonNavigationBottomBar frameBottomBar, @NonNull LoadingFrame frameContent) {
    this.rootView = rootView;
    this.frameBottomBar = frameBottomBar;
    this.frameContent = frameContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UisFrameWithBottombarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UisFrameWithBottombarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uis_frame_with_bottombar, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UisFrameWithBottombarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The bottom bar is checked before the content frame, so if both are missing the error names
      // frame_bottom_bar.
      id = R.id.frame_bottom_bar;
      ViewButtonNavigationBottomBar frameBottomBar = rootView.findViewById(id);
      if (frameBottomBar == null) {
        break missingId;
      }

      id = R.id.frame_content;
      LoadingFrame frameContent = rootView.findViewById(id);
      if (frameContent == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if bind is given a view of
      // another type.
      return new UisFrameWithBottombarBinding((ConstraintLayout) rootView, frameBottomBar,
          frameContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
