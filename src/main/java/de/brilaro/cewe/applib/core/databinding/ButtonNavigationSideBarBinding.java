/*
 * Binds the side navigation bar layout, which has description, price and disclaimer texts, a price
 * detail scroll view, a divider and a next button with an icon, under a LinearLayout root. bind
 * resolves the children by id in order and throws on the first one that is absent, so every field
 * of a returned binding is filled. raisedButtonBar is the root itself, so it and getRootView point
 * to the same LinearLayout.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.views.FittingTextView;
import de.brilaro.cewe.applib.core.R;

public final class ButtonNavigationSideBarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionText;

  /**
   * Here next_button is a FittingTextView, while ButtonNavigationBottomBarBinding casts the same
   * id to a ConstraintLayout. Each binding casts for its own layout, so the two bindings cannot be
   * swapped between layouts.
   */
  @NonNull
  public final FittingTextView nextButton;

  @NonNull
  public final AppCompatImageView nextButtonIcon;

  @NonNull
  public final LinearLayout raisedButtonBar;

  @NonNull
  public final TextView sideBarDisclaimer;

  /**
   * Typed as a plain View, so any widget with this id is accepted without a cast.
   */
  @NonNull
  public final View sideBarDivider;

  @NonNull
  public final TextView sideBarPriceText;

  @NonNull
  public final ScrollView sideBarPricedetailscroll;

  @NonNull
  public static ButtonNavigationSideBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonNavigationSideBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses the parent only for layout parameters. Attachment is left to the addView
    // call, which needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.button_navigation_side_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonNavigationSideBarBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to the view that was searched.
    // Example: if description_text, next_button and next_button_icon are found but
    // side_bar_disclaimer is missing, the exception names side_bar_disclaimer and the last three
    // ids are skipped.
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = (TextView) rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.next_button;
      FittingTextView nextButton = (FittingTextView) rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.next_button_icon;
      AppCompatImageView nextButtonIcon = (AppCompatImageView) rootView.findViewById(id);
      if (nextButtonIcon == null) {
        break missingId;
      }

      // This field is taken from the root between lookups and has no null check. It does not
      // change id, so a later failure is still reported for the right view.
      LinearLayout raisedButtonBar = (LinearLayout) rootView;

      id = R.id.side_bar_disclaimer;
      TextView sideBarDisclaimer = (TextView) rootView.findViewById(id);
      if (sideBarDisclaimer == null) {
        break missingId;
      }

      id = R.id.side_bar_divider;
      View sideBarDivider = rootView.findViewById(id);
      if (sideBarDivider == null) {
        break missingId;
      }

      id = R.id.side_bar_price_text;
      TextView sideBarPriceText = (TextView) rootView.findViewById(id);
      if (sideBarPriceText == null) {
        break missingId;
      }

      id = R.id.side_bar_pricedetailscroll;
      ScrollView sideBarPricedetailscroll = (ScrollView) rootView.findViewById(id);
      if (sideBarPricedetailscroll == null) {
        break missingId;
      }

      return new ButtonNavigationSideBarBinding((LinearLayout) rootView, descriptionText,
          nextButton, nextButtonIcon, raisedButtonBar, sideBarDisclaimer, sideBarDivider,
          sideBarPriceText, sideBarPricedetailscroll);
    }
    // getResourceName maps the failed id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private ButtonNavigationSideBarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionText, @NonNull FittingTextView nextButton,
      @NonNull AppCompatImageView nextButtonIcon, @NonNull LinearLayout raisedButtonBar,
      @NonNull TextView sideBarDisclaimer, @NonNull View sideBarDivider,
      @NonNull TextView sideBarPriceText, @NonNull ScrollView sideBarPricedetailscroll) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.nextButton = nextButton;
    this.nextButtonIcon = nextButtonIcon;
    this.raisedButtonBar = raisedButtonBar;
    this.sideBarDisclaimer = sideBarDisclaimer;
    this.sideBarDivider = sideBarDivider;
    this.sideBarPriceText = sideBarPriceText;
    this.sideBarPricedetailscroll = sideBarPricedetailscroll;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }
}
