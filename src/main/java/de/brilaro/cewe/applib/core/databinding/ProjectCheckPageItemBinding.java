/*
 * Holds typed references into one inflated project_check_page_item layout: a bar view, two inner
 * LinearLayouts and a subtitle TextView, under a RelativeLayout root. Both inflate overloads
 * funnel into bind, which resolves the four children in a fixed order and only then casts the
 * root. As a result, the object is built only when the layout has this exact shape.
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
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ProjectCheckPageItemBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the passed root to that type; getRoot returns this
   * narrower type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View pageItemBar;

  @NonNull
  public final LinearLayout pageItemDescriptionsLayout;

  @NonNull
  public final LinearLayout pageItemInnerLayout;

  @NonNull
  public final TextView pageItemSubtitle;

  private ProjectCheckPageItemBinding(@NonNull RelativeLayout rootView,
      @NonNull View pageItemBar, @NonNull LinearLayout pageItemDescriptionsLayout,
      @NonNull LinearLayout pageItemInnerLayout, @NonNull TextView pageItemSubtitle) {
    this.rootView = rootView;
    this.pageItemBar = pageItemBar;
    this.pageItemDescriptionsLayout = pageItemDescriptionsLayout;
    this.pageItemInnerLayout = pageItemInnerLayout;
    this.pageItemSubtitle = pageItemSubtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectCheckPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectCheckPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that root is the item's own RelativeLayout and not the
    // parent, which bind needs in order to cast it.
    View root = inflater.inflate(R.layout.project_check_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectCheckPageItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing ID is reported.
    int id;
    // Each failed lookup breaks here and skips straight to the throw, leaving id set to the ID
    // that failed.
    missingId: {
      id = R.id.page_item_bar;
      View pageItemBar = rootView.findViewById(id);
      if (pageItemBar == null) {
        break missingId;
      }

      id = R.id.page_item_descriptions_layout;
      LinearLayout pageItemDescriptionsLayout = rootView.findViewById(id);
      if (pageItemDescriptionsLayout == null) {
        break missingId;
      }

      id = R.id.page_item_inner_layout;
      LinearLayout pageItemInnerLayout = rootView.findViewById(id);
      if (pageItemInnerLayout == null) {
        break missingId;
      }

      id = R.id.page_item_subtitle;
      TextView pageItemSubtitle = rootView.findViewById(id);
      if (pageItemSubtitle == null) {
        break missingId;
      }

      // The cast runs only after all four lookups succeed, so a root of another type raises
      // ClassCastException instead of the missing-view exception.
      return new ProjectCheckPageItemBinding((RelativeLayout) rootView, pageItemBar,
          pageItemDescriptionsLayout, pageItemInnerLayout, pageItemSubtitle);
    }
    // Reached only through a break. For example, if page_item_bar and
    // page_item_descriptions_layout exist but page_item_inner_layout does not, id still holds the
    // inner layout's ID and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
