/*
 * Wraps the new_pip_layout view tree in typed references. inflate builds the tree from the layout
 * resource and hands its root to bind, which looks up each child by id; the private constructor
 * then stores the results in final fields. Required views must be found or bind throws, while the
 * side list, the slideshow pager and its tab indicators may be absent and then stay null. The root
 * must be a ConstraintLayout, and it is held twice: as the private root and as newPipContent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class NewPipLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  
  @NonNull
  public final ViewButtonNavigationBottomBar newPipBottombar;
  
  @NonNull
  public final ConstraintLayout newPipContent;
  
  @NonNull
  public final AppCompatTextView newPipDeliveryTime;
  
  @NonNull
  public final AppCompatTextView newPipHeadline;
  
  @NonNull
  public final HtmlTextView newPipInfotext;
  
  @NonNull
  public final AppCompatTextView newPipKeyPoints;
  
  @NonNull
  public final LinearLayoutCompat newPipScrollContent;
  
  @NonNull
  public final ScrollView newPipScrollview;
  
  /**
   * Null when the inflated layout variant lacks this view, like the two fields below, so callers
   * must check before using any of them.
   */
  @Nullable
  public final ListView newPipSlidesSideview;
  
  @Nullable
  public final ViewPager newPipSlideshow;
  
  @Nullable
  public final TabLayout newPipSlideshowIndicators;
  
  @NonNull
  public final AppCompatTextView newPipSubtitle;
  
  /**
   * Only bind calls this, and only after every required view has been found, so the fields marked
   * NonNull really hold views.
   */
  private NewPipLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonNavigationBottomBar newPipBottombar,
      @NonNull ConstraintLayout newPipContent, @NonNull AppCompatTextView newPipDeliveryTime,
      @NonNull AppCompatTextView newPipHeadline, @NonNull HtmlTextView newPipInfotext,
      @NonNull AppCompatTextView newPipKeyPoints, @NonNull LinearLayoutCompat newPipScrollContent,
      @NonNull ScrollView newPipScrollview, @Nullable ListView newPipSlidesSideview,
      @Nullable ViewPager newPipSlideshow, @Nullable TabLayout newPipSlideshowIndicators,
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
    this.newPipSlidesSideview = newPipSlidesSideview;
    this.newPipSlideshow = newPipSlideshow;
    this.newPipSlideshowIndicators = newPipSlideshowIndicators;
    this.newPipSubtitle = newPipSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewPipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so that the returned View is the layout's own root, which
   * bind needs. The parent is still passed so the inflater can build layout params for it. When
   * attachToParent is true, the root is then attached by hand with addView.
   */
  @NonNull
  public static NewPipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_pip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child with findViewById on rootView, which also matches the root itself. Any
   * required id that finds nothing ends in a NullPointerException naming that id's resource.
   */
  @NonNull
  public static NewPipLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // The checks run in a fixed order, and id is set before each required lookup. So if both
    // new_pip_delivery_time and new_pip_headline are missing, the message names
    // new_pip_delivery_time, the earlier one.
    missingId: {
      id = R.id.new_pip_bottombar;
      ViewButtonNavigationBottomBar newPipBottombar = rootView.findViewById(id);
      if (newPipBottombar == null) {
        break missingId;
      }

      // There is no lookup here: the content field is the root view itself. A root that is not a
      // ConstraintLayout fails with a ClassCastException at this point, before any later check
      // runs.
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
      HtmlTextView newPipInfotext = rootView.findViewById(id);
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

      // These views only exist in some layout variants.
      ListView newPipSlidesSideview = rootView.findViewById(R.id.new_pip_slides_sideview);

      // Unlike the required lookups, these do not update id, so it keeps the scrollview's id until
      // the subtitle step sets it again.
      ViewPager newPipSlideshow = rootView.findViewById(R.id.new_pip_slideshow);

      TabLayout newPipSlideshowIndicators = rootView.findViewById(R.id.new_pip_slideshow_indicators);

      id = R.id.new_pip_subtitle;
      AppCompatTextView newPipSubtitle = rootView.findViewById(id);
      if (newPipSubtitle == null) {
        break missingId;
      }

      return new NewPipLayoutBinding((ConstraintLayout) rootView, newPipBottombar, newPipContent,
          newPipDeliveryTime, newPipHeadline, newPipInfotext, newPipKeyPoints, newPipScrollContent,
          newPipScrollview, newPipSlidesSideview, newPipSlideshow, newPipSlideshowIndicators,
          newPipSubtitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
