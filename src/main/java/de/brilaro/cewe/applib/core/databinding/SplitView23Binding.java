/*
 * Binds a split view layout: a FrameLayout root containing a LinearLayout of columns and two
 * FrameLayout containers for the left and right sides. bind finds columns, left side and right
 * side in that order and throws on the first that is missing. Otherwise it returns a holder whose
 * fields all reference views inside the given root.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class SplitView23Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout columns;

  @NonNull
  public final FrameLayout leftSide;

  @NonNull
  public final FrameLayout rightSide;

  private SplitView23Binding(@NonNull FrameLayout rootView, @NonNull LinearLayout columns,
      @NonNull FrameLayout leftSide, @NonNull FrameLayout rightSide) {
    this.rootView = rootView;
    this.columns = columns;
    this.leftSide = leftSide;
    this.rightSide = rightSide;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplitView23Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplitView23Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag means the inflater only borrows parent for layout params and returns the
    // inflated root itself.
    View root = inflater.inflate(R.layout.split_view_23, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplitView23Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // findViewById searches the root and all its descendants, so the sides are found whether or
    // not they sit inside columns.
    missingId: {
      id = R.id.columns;
      LinearLayout columns = rootView.findViewById(id);
      if (columns == null) {
        break missingId;
      }

      id = R.id.left_side;
      FrameLayout leftSide = rootView.findViewById(id);
      if (leftSide == null) {
        break missingId;
      }

      id = R.id.right_side;
      FrameLayout rightSide = rootView.findViewById(id);
      if (rightSide == null) {
        break missingId;
      }

      return new SplitView23Binding((FrameLayout) rootView, columns, leftSide, rightSide);
    }
    // Reached only through break, so id holds the lookup that failed, and its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
