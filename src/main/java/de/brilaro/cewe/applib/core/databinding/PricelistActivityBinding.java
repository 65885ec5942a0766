/*
 * Binds the price list screen layout: a LinearLayout root holding a toolbar and a price list view.
 * Callers get the binding either from inflate, which inflates and delegates to bind, or from bind
 * on an existing root. bind finds the toolbar first, then the price list view, and throws a
 * NullPointerException naming the first ID it cannot find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPricelist;

// CHECKSTYLE-IGNORE-ALL
public final class PricelistActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPricelist viewPricelist;

  private PricelistActivityBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ViewPricelist viewPricelist) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.viewPricelist = viewPricelist;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PricelistActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView. With false, the root is returned
   * unattached for the caller to place.
   */
  @NonNull
  public static PricelistActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the LinearLayout root that bind casts.
    View root = inflater.inflate(R.layout.pricelist_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PricelistActivityBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reports its ID below.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pricelist;
      ViewPricelist viewPricelist = rootView.findViewById(id);
      if (viewPricelist == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PricelistActivityBinding((LinearLayout) rootView, toolbar, viewPricelist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
