/*
 * Binds the maic_event_detail_view content, a FastScrollView and a RecyclerView, to typed fields.
 * inflate adds the layout's views into the supplied parent, then binds that parent, which becomes
 * the root. bind needs both ids to be present under rootView and fails on the first one absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.filepicker.FastScrollView;

import java.util.Objects;

public final class MaicEventDetailViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FastScrollView fastScrollView;

  @NonNull
  public final RecyclerView recyclerView;

  private MaicEventDetailViewBinding(@NonNull View rootView,
      @NonNull FastScrollView fastScrollView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.fastScrollView = fastScrollView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MaicEventDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // parent must be non-null and receives the inflated views directly. Unlike the detached-root
    // bindings, no separate root exists, so binding the parent is the only way to reach the
    // children.
    inflater.inflate(R.layout.maic_event_detail_view, parent);
    return bind(parent);
  }

  @NonNull
  public static MaicEventDetailViewBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // fastScrollView is searched before recyclerView, so it is the one reported when both are
      // missing.
      id = R.id.fastScrollView;
      // The result is cast to FastScrollView on assignment, so another view class under this id
      // throws ClassCastException.
      FastScrollView fastScrollView = rootView.findViewById(id);
      if (fastScrollView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // No cast is applied to the root, which may be any View holding both ids.
      return new MaicEventDetailViewBinding(rootView, fastScrollView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
