/*
 * Binds view_instant_print_pip, a ConstraintLayout root containing two sub-layouts with ids header
 * and info. bind finds the root of each by id and hands it to the matching nested binding's bind,
 * so the header and info fields are bindings in their own right rather than plain views. A missing
 * header or info view stops bind with the missing view message.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.cewefotowelt.R;

public final class ViewInstantPrintPipBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewInstantPrintPipHeaderBinding header;

  @NonNull
  public final ViewInstantPrintPipInfoBinding info;

  private ViewInstantPrintPipBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewInstantPrintPipHeaderBinding header,
      @NonNull ViewInstantPrintPipInfoBinding info) {
    this.rootView = rootView;
    this.header = header;
    this.info = info;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInstantPrintPipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInstantPrintPipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_instant_print_pip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInstantPrintPipBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }
      // The header view is handed to ViewInstantPrintPipHeaderBinding.bind, which checks it for
      // null and casts it to ConstraintLayout, so a header view of another type fails there.
      ViewInstantPrintPipHeaderBinding binding_header = ViewInstantPrintPipHeaderBinding.bind(header);

      id = R.id.info;
      View info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates directly and does not reach the missing
      // view message below.
      ViewInstantPrintPipInfoBinding binding_info = ViewInstantPrintPipInfoBinding.bind(info);

      return new ViewInstantPrintPipBinding((ConstraintLayout) rootView, binding_header,
          binding_info);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
