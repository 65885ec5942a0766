/*
 * Binds the gift product-info layout: a ConstraintLayout root holding a bottom navigation bar, a
 * scroll area, several text views, and a slideshow pager with a tab strip of indicators. The text
 * views are headline, subtitle, info text, key points and delivery time. inflate creates the
 * layout and funnels into bind, which resolves ten views by ID in a fixed order and throws on the
 * first one not found. The content field is never looked up: bind uses the root itself for it, so
 * this field and getRoot refer to the same ConstraintLayout.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

// CHECKSTYLE-IGNORE-ALL
public final class PipLayoutGiftBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar newPipBottombar;

  /**
   * Same object as the root. bind assigns the root to it rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout newPipContent;

  @NonNull
  public final AppCompatTextView newPipDeliveryTime;

  @NonNull
  public final AppCompatTextView newPipHeadline;

  @NonNull
  public final AppCompatTextView newPipInfotext;

  @NonNull
  public final AppCompatTextView newPipKeyPoints;

  @NonNull
  public final LinearLayoutCompat newPipScrollContent;

  @NonNull
  public final ScrollView newPipScrollview;

  @NonNull
  public final ViewPager newPipSlideshow;

  @NonNull
  public final TabLayout newPipSlideshowIndicators;

  @NonNull
  public final AppCompatTextView newPipSubtitle;

  private PipLayoutGiftBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonNavigationBottomBar newPipBottombar,
      @NonNull ConstraintLayout newPipContent, @NonNull AppCompatTextView newPipDeliveryTime,
      @NonNull AppCompatTextView newPipHeadline, @NonNull AppCompatTextView newPipInfotext,
      @NonNull AppCompatTextView newPipKeyPoints,
      @NonNull LinearLayoutCompat newPipScrollContent, @NonNull ScrollView newPipScrollview,
      @NonNull ViewPager newPipSlideshow, @NonNull TabLayout newPipSlideshowIndicators,
      @NonNull AppCompatTextView newPipSubtitle) {
    this.rootView = rootView;
    this.newPipBottombar = newPipBottombar;
    this.newPipContent = newPipContent;
    this.newPipDeliveryTime = newPipDeliveryTime;
    this.newPipHeadline = newPipHeadline;
    this.newPipInfotext = newPipInfotext;
    this.newPipKeyPoints = newPipKeyPoints;
    this.newPipScrollContent = newPipScrollContent;
    this.newPipScrollview = newPipScrollview;
    this.newPipSlideshow = newPipSlideshow;
    this.newPipSlideshowIndicators = newPipSlideshowIndicators;
    this.newPipSubtitle = newPipSubtitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PipLayoutGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true requires a non-null parent, since addView is called on it.
   */
  @NonNull
  public static PipLayoutGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the inflated root rather than the parent, so bind receives the
    // ConstraintLayout it casts.
    View root = inflater.inflate(R.layout.pip_layout_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PipLayoutGiftBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reports its ID below.
    int id;
    // Checks run in field order. If the layout lacked both the headline and the slideshow, the
    // block is left at the headline lookup and only that ID is reported.
    missingId: {
      id = R.id.new_pip_bottombar;
      ViewButtonNavigationBottomBar newPipBottombar = rootView.findViewById(id);
      if (newPipBottombar == null) {
        break missingId;
      }

      // The root serves as the content view. This cast runs once the bottom bar was found and
      // before any further lookup, so a root that is not a ConstraintLayout fails here with
      // ClassCastException.
      ConstraintLayout newPipContent = (ConstraintLayout) rootView;

      id = R.id.new_pip_delivery_time;
      AppCompatTextView newPipDeliveryTime = rootView.findViewById(id);
      if (newPipDeliveryTime == null) {
        break missingId;
      }

      id = R.id.new_pip_headline;
      AppCompatTextView newPipHeadline = rootView.findViewById(id);
      if (newPipHeadline == null) {
        break missingId;
      }

      id = R.id.new_pip_infotext;
      AppCompatTextView newPipInfotext = rootView.findViewById(id);
      if (newPipInfotext == null) {
        break missingId;
      }

      id = R.id.new_pip_key_points;
      AppCompatTextView newPipKeyPoints = rootView.findViewById(id);
      if (newPipKeyPoints == null) {
        break missingId;
      }

      id = R.id.new_pip_scroll_content;
      LinearLayoutCompat newPipScrollContent = rootView.findViewById(id);
      if (newPipScrollContent == null) {
        break missingId;
      }

      id = R.id.new_pip_scrollview;
      ScrollView newPipScrollview = rootView.findViewById(id);
      if (newPipScrollview == null) {
        break missingId;
      }

      id = R.id.new_pip_slideshow;
      ViewPager newPipSlideshow = rootView.findViewById(id);
      if (newPipSlideshow == null) {
        break missingId;
      }

      id = R.id.new_pip_slideshow_indicators;
      TabLayout newPipSlideshowIndicators = rootView.findViewById(id);
      if (newPipSlideshowIndicators == null) {
        break missingId;
      }

      id = R.id.new_pip_subtitle;
      AppCompatTextView newPipSubtitle = rootView.findViewById(id);
      if (newPipSubtitle == null) {
        break missingId;
      }

      // The root is cast a second time here. Both casts yield the same object, stored as both
      // rootView and newPipContent.
      return new PipLayoutGiftBinding((ConstraintLayout) rootView, newPipBottombar, newPipContent,
          newPipDeliveryTime, newPipHeadline, newPipInfotext, newPipKeyPoints, newPipScrollContent,
          newPipScrollview, newPipSlideshow, newPipSlideshowIndicators, newPipSubtitle);
    }
    // id still holds the ID of the failed lookup, because each assignment comes before its
    // findViewById.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
