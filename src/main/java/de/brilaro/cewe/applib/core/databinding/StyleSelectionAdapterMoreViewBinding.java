/*
 * Binds the "more" item of the style selection adapter, which is a FrameLayout root with an
 * AppCompatImageView icon and a TextView label. inflate builds the layout and passes its root to
 * bind. bind finds the icon, then the text, and throws on the first that is absent, so a returned
 * holder always has both.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class StyleSelectionAdapterMoreViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView moreIcon;

  @NonNull
  public final TextView moreText;

  private StyleSelectionAdapterMoreViewBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView moreIcon, @NonNull TextView moreText) {
    this.rootView = rootView;
    this.moreIcon = moreIcon;
    this.moreText = moreText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionAdapterMoreViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionAdapterMoreViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root that bind casts, not the
    // parent.
    View root = inflater.inflate(R.layout.style_selection_adapter_more_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionAdapterMoreViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // findViewById's generic result is cast to the variable's type. A view under this id that is
      // not an AppCompatImageView therefore fails here with ClassCastException.
      id = R.id.moreIcon;
      AppCompatImageView moreIcon = rootView.findViewById(id);
      if (moreIcon == null) {
        break missingId;
      }

      id = R.id.moreText;
      TextView moreText = rootView.findViewById(id);
      if (moreText == null) {
        break missingId;
      }

      return new StyleSelectionAdapterMoreViewBinding((FrameLayout) rootView, moreIcon, moreText);
    }
    // Only reached by break, so id names the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
