/*
 * Binds the view_with_separator layout: a LinearLayout root holding a FrameLayout content area and
 * a separator view. inflate creates the layout and passes it to bind, which finds both children by
 * ID and throws naming the first one absent.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;

public final class ViewWithSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final View separator;

  private ViewWithSeparatorBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout content,
      @NonNull View separator) {
    this.rootView = rootView;
    this.content = content;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWithSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWithSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand, so bind always receives the layout's own
    // root and not the parent.
    View root = inflater.inflate(R.layout.view_with_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWithSeparatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      FrameLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // Both children were found; the root must still be a LinearLayout or this cast throws
      // ClassCastException.
      return new ViewWithSeparatorBinding((LinearLayout) rootView, content, separator);
    }
    // Reached only through a break, with id holding the content or separator ID that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
