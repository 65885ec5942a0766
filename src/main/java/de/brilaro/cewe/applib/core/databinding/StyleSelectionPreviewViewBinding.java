/*
 * Wraps the style_selection_preview_view layout: a RelativeLayout root with a fixed-aspect-ratio
 * view, a design feature row, design id and name texts, a loading view, a list and tabs. Both
 * inflate overloads create the tree and hand its root to bind. bind finds the seven children by id
 * in declaration order and fails on the first one that is absent. Every field is final and set
 * once, so a holder always reflects the tree it was bound to, and binding a different tree needs a
 * new holder.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;

public final class StyleSelectionPreviewViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewFixedAspectRatio aspectView;

  @NonNull
  public final LinearLayout designFeatures;

  @NonNull
  public final TextView designId;

  @NonNull
  public final TextView designName;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabLayout tabLayout;

  private StyleSelectionPreviewViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewFixedAspectRatio aspectView, @NonNull LinearLayout designFeatures,
      @NonNull TextView designId, @NonNull TextView designName, @NonNull LoadingView loadingView,
      @NonNull RecyclerView recyclerView, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.aspectView = aspectView;
    this.designFeatures = designFeatures;
    this.designId = designId;
    this.designName = designName;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionPreviewViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionPreviewViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets matching layout params. Attaching is deferred to the
    // next step, where a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.style_selection_preview_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionPreviewViewBinding bind(@NonNull View rootView) {
    // Each id is kept so a missing view can be reported by its resource name.
    int id;
    // Lookups run in a fixed order and each failure jumps past the constructor, so at most one
    // missing view is reported per call even if several are absent. For example, with designName
    // and tabLayout both missing, only designName is named.
    missingId: {
      id = R.id.aspectView;
      ViewFixedAspectRatio aspectView = rootView.findViewById(id);
      if (aspectView == null) {
        break missingId;
      }

      id = R.id.designFeatures;
      LinearLayout designFeatures = rootView.findViewById(id);
      if (designFeatures == null) {
        break missingId;
      }

      id = R.id.designId;
      TextView designId = rootView.findViewById(id);
      if (designId == null) {
        break missingId;
      }

      id = R.id.designName;
      TextView designName = rootView.findViewById(id);
      if (designName == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout, even when
      // every child was found.
      return new StyleSelectionPreviewViewBinding((RelativeLayout) rootView, aspectView,
          designFeatures, designId, designName, loadingView, recyclerView, tabLayout);
    }
    // getResourceName gives the full package:type/name form of the id for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
