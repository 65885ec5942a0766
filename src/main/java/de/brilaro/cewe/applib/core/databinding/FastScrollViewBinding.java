/*
 * Binds the fast_scroll_view layout. inflate builds the tree, then bind looks up handle,
 * handleInfo and thumb in that order and hands them, with the ConstraintLayout root, to a holder
 * whose fields never change. The first view not found stops the lookup and becomes the resource
 * named in the thrown NullPointerException.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FastScrollViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final TextView handleInfo;

  @NonNull
  public final LinearLayout thumb;

  private FastScrollViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView handle,
      @NonNull TextView handleInfo, @NonNull LinearLayout thumb) {
    this.rootView = rootView;
    this.handle = handle;
    this.handleInfo = handleInfo;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root from the parent's layout params
    // without adding it; the optional addView below does the attaching.
    View root = inflater.inflate(R.layout.fast_scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastScrollViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run in field order, so if both handleInfo and thumb are absent, id still holds
    // R.id.handleInfo at the break and only that name is reported.
    missingId: {
      id = R.id.handle;
      ImageView handle = rootView.findViewById(id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.handleInfo;
      TextView handleInfo = rootView.findViewById(id);
      if (handleInfo == null) {
        break missingId;
      }

      id = R.id.thumb;
      LinearLayout thumb = rootView.findViewById(id);
      if (thumb == null) {
        break missingId;
      }

      return new FastScrollViewBinding((ConstraintLayout) rootView, handle, handleInfo, thumb);
    }
    // getResourceName turns the numeric id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
