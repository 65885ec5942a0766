/*
 * Binds the views of the view_tile_more layout to typed fields so callers reach them without
 * repeated lookups. Callers either inflate the layout through one of the inflate methods, which
 * end in bind, or pass an already inflated root straight to bind. bind looks up every child view
 * by ID: eleven are required and make it throw when absent, while the right padding and the text
 * column may come back null. The finished binding also keeps the root, returned by getRoot.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class ViewTileMoreBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and handed out only through getRoot.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View viewTileMoreBottomPadding;

  @NonNull
  public final ViewResourceImage viewTileMoreImage;

  @NonNull
  public final View viewTileMoreImageColumn;

  @NonNull
  public final View viewTileMoreImageColumnSeparator;

  @NonNull
  public final HtmlTextView viewTileMoreLink;

  /**
   * Null when the bound layout has no view with this ID, so callers must check it before use.
   */
  @Nullable
  public final View viewTileMoreRightPadding;

  @NonNull
  public final HtmlTextView viewTileMoreText;

  /**
   * May be null for the same reason as the right padding, since bind stores whatever the lookup
   * returned.
   */
  @Nullable
  public final View viewTileMoreTextColumn;

  @NonNull
  public final View viewTileMoreTextSeparator;

  @NonNull
  public final HtmlTextView viewTileMoreTitle;

  @NonNull
  public final View viewTileMoreTitleRowSeparator;

  @NonNull
  public final View viewTileMoreUpperleftPadding;

  /**
   * Only bind calls this, after it has confirmed that every field not marked nullable was found.
   */
  private ViewTileMoreBinding(@NonNull View rootView, @NonNull View divider,
      @NonNull View viewTileMoreBottomPadding, @NonNull ViewResourceImage viewTileMoreImage,
      @NonNull View viewTileMoreImageColumn, @NonNull View viewTileMoreImageColumnSeparator,
      @NonNull HtmlTextView viewTileMoreLink, @Nullable View viewTileMoreRightPadding,
      @NonNull HtmlTextView viewTileMoreText, @Nullable View viewTileMoreTextColumn,
      @NonNull View viewTileMoreTextSeparator, @NonNull HtmlTextView viewTileMoreTitle,
      @NonNull View viewTileMoreTitleRowSeparator, @NonNull View viewTileMoreUpperleftPadding) {
    this.rootView = rootView;
    this.divider = divider;
    this.viewTileMoreBottomPadding = viewTileMoreBottomPadding;
    this.viewTileMoreImage = viewTileMoreImage;
    this.viewTileMoreImageColumn = viewTileMoreImageColumn;
    this.viewTileMoreImageColumnSeparator = viewTileMoreImageColumnSeparator;
    this.viewTileMoreLink = viewTileMoreLink;
    this.viewTileMoreRightPadding = viewTileMoreRightPadding;
    this.viewTileMoreText = viewTileMoreText;
    this.viewTileMoreTextColumn = viewTileMoreTextColumn;
    this.viewTileMoreTextSeparator = viewTileMoreTextSeparator;
    this.viewTileMoreTitle = viewTileMoreTitle;
    this.viewTileMoreTitleRowSeparator = viewTileMoreTitleRowSeparator;
    this.viewTileMoreUpperleftPadding = viewTileMoreUpperleftPadding;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTileMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTileMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the layout's own root comes back rather than the parent,
    // while the parent still supplies its layout parameters; the view is added by hand below, and
    // a true attachToParent therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.view_tile_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTileMoreBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it names the view that was
    // missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the exception after it; reaching the
    // return means all required views exist. Lookups run in a fixed order, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.view_tile_more_bottom_padding;
      View viewTileMoreBottomPadding = rootView.findViewById(id);
      if (viewTileMoreBottomPadding == null) {
        break missingId;
      }

      id = R.id.view_tile_more_image;
      ViewResourceImage viewTileMoreImage = rootView.findViewById(id);
      if (viewTileMoreImage == null) {
        break missingId;
      }

      id = R.id.view_tile_more_image_column;
      View viewTileMoreImageColumn = rootView.findViewById(id);
      if (viewTileMoreImageColumn == null) {
        break missingId;
      }

      id = R.id.view_tile_more_image_column_separator;
      View viewTileMoreImageColumnSeparator = rootView.findViewById(id);
      if (viewTileMoreImageColumnSeparator == null) {
        break missingId;
      }

      id = R.id.view_tile_more_link;
      HtmlTextView viewTileMoreLink = rootView.findViewById(id);
      if (viewTileMoreLink == null) {
        break missingId;
      }

      // optional view, may be absent in some layout variants
      View viewTileMoreRightPadding = rootView.findViewById(R.id.view_tile_more_right_padding);

      id = R.id.view_tile_more_text;
      HtmlTextView viewTileMoreText = rootView.findViewById(id);
      if (viewTileMoreText == null) {
        break missingId;
      }

      // optional view, may be absent in some layout variants
      View viewTileMoreTextColumn = rootView.findViewById(R.id.view_tile_more_text_column);

      id = R.id.view_tile_more_text_separator;
      View viewTileMoreTextSeparator = rootView.findViewById(id);
      if (viewTileMoreTextSeparator == null) {
        break missingId;
      }

      id = R.id.view_tile_more_title;
      HtmlTextView viewTileMoreTitle = rootView.findViewById(id);
      if (viewTileMoreTitle == null) {
        break missingId;
      }

      id = R.id.view_tile_more_title_row_separator;
      View viewTileMoreTitleRowSeparator = rootView.findViewById(id);
      if (viewTileMoreTitleRowSeparator == null) {
        break missingId;
      }

      id = R.id.view_tile_more_upperleft_padding;
      View viewTileMoreUpperleftPadding = rootView.findViewById(id);
      if (viewTileMoreUpperleftPadding == null) {
        break missingId;
      }

      return new ViewTileMoreBinding(rootView, divider, viewTileMoreBottomPadding,
          viewTileMoreImage, viewTileMoreImageColumn, viewTileMoreImageColumnSeparator,
          viewTileMoreLink, viewTileMoreRightPadding, viewTileMoreText, viewTileMoreTextColumn,
          viewTileMoreTextSeparator, viewTileMoreTitle, viewTileMoreTitleRowSeparator,
          viewTileMoreUpperleftPadding);
    }
    // Turns the numeric ID into its resource name, whose entry part looks like id/divider, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is what callers receive for any required view that is missing from
    // the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
