/*
 * Binds view_gen_teaser_footer, a FrameLayout root holding a description text, its container, a
 * down-arrow image and a relative layout for the text content. inflate creates the layout and
 * hands the root to bind, which resolves the four children by id once and stores them in final
 * fields. bind either returns a binding with every field set or throws naming the first id it
 * could not find.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewGenTeaserFooterBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HtmlTextView viewGenTeaserFooterDescription;

  @NonNull
  public final LinearLayout viewGenTeaserFooterDescriptionContainer;

  @NonNull
  public final AppCompatImageView viewGenTeaserFooterDownArrow;

  @NonNull
  public final RelativeLayout viewGenTeaserFooterTextContentLayout;

  private ViewGenTeaserFooterBinding(@NonNull FrameLayout rootView,
      @NonNull HtmlTextView viewGenTeaserFooterDescription,
      @NonNull LinearLayout viewGenTeaserFooterDescriptionContainer,
      @NonNull AppCompatImageView viewGenTeaserFooterDownArrow,
      @NonNull RelativeLayout viewGenTeaserFooterTextContentLayout) {
    this.rootView = rootView;
    this.viewGenTeaserFooterDescription = viewGenTeaserFooterDescription;
    this.viewGenTeaserFooterDescriptionContainer = viewGenTeaserFooterDescriptionContainer;
    this.viewGenTeaserFooterDownArrow = viewGenTeaserFooterDownArrow;
    this.viewGenTeaserFooterTextContentLayout = viewGenTeaserFooterTextContentLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGenTeaserFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGenTeaserFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to give the root matching layout params; attachment happens below
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.view_gen_teaser_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGenTeaserFooterBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // Lookups run description, container, arrow, text content layout; id holds the one just tried,
    // so if only the arrow is absent the message names view_gen_teaser_footer_down_arrow and the
    // last lookup is skipped.
    missingId: {
      id = R.id.view_gen_teaser_footer_description;
      HtmlTextView viewGenTeaserFooterDescription = rootView.findViewById(id);
      if (viewGenTeaserFooterDescription == null) {
        break missingId;
      }

      id = R.id.view_gen_teaser_footer_description_container;
      LinearLayout viewGenTeaserFooterDescriptionContainer = rootView.findViewById(id);
      if (viewGenTeaserFooterDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.view_gen_teaser_footer_down_arrow;
      AppCompatImageView viewGenTeaserFooterDownArrow = rootView.findViewById(id);
      if (viewGenTeaserFooterDownArrow == null) {
        break missingId;
      }

      id = R.id.view_gen_teaser_footer_text_content_layout;
      RelativeLayout viewGenTeaserFooterTextContentLayout = rootView.findViewById(id);
      if (viewGenTeaserFooterTextContentLayout == null) {
        break missingId;
      }

      // The root is cast only after all children were found, so a non-FrameLayout root surfaces as
      // a ClassCastException, not the missing view message.
      return new ViewGenTeaserFooterBinding((FrameLayout) rootView, viewGenTeaserFooterDescription,
          viewGenTeaserFooterDescriptionContainer, viewGenTeaserFooterDownArrow,
          viewGenTeaserFooterTextContentLayout);
    }
    // getResourceName turns the int id into its full resource name; an id unknown to these
    // resources would throw a resource not found exception instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
