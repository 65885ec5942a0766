/*
 * Wraps a layout that has no looked-up child views, only a root typed as plain View, so the
 * binding merely carries that root. The inflate overloads create it and hand it to bind, which
 * only checks the root for null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

// CHECKSTYLE-IGNORE-ALL
public final class PriceInfoTableSumSeparatorBinding {
  @NonNull
  private final View rootView;

  private PriceInfoTableSumSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PriceInfoTableSumSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PriceInfoTableSumSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the separator's own root, not the parent, is returned and
    // bound. A true flag then attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.price_info_table_sum_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PriceInfoTableSumSeparatorBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView. No cast is needed since
    // the field is typed View.
    Objects.requireNonNull(rootView, "rootView");

    return new PriceInfoTableSumSeparatorBinding(rootView);
  }
}
