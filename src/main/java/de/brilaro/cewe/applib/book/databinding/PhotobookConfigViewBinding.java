/*
 * Holds typed references to the views of the photobook_config_view layout. The inflate overloads
 * create the layout and hand its root to bind. bind requires only the RecyclerView and leaves the
 * tab indicators, subtitle and ViewPager null where the hierarchy lacks them, so callers must
 * check those three fields before use.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookConfigViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null whenever the bound hierarchy has no view with the photobook_config_indicators id.
   */
  @Nullable
  public final TabLayout photobookConfigIndicators;

  @NonNull
  public final RecyclerView recyclerView;

  @Nullable
  public final AppCompatTextView subTitle;

  @Nullable
  public final ViewPager viewPager;

  private PhotobookConfigViewBinding(@NonNull ConstraintLayout rootView,
      @Nullable TabLayout photobookConfigIndicators, @NonNull RecyclerView recyclerView,
      @Nullable AppCompatTextView subTitle, @Nullable ViewPager viewPager) {
    this.rootView = rootView;
    this.photobookConfigIndicators = photobookConfigIndicators;
    this.recyclerView = recyclerView;
    this.subTitle = subTitle;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the inflated root as the return value; the
    // optional addView then attaches it.
    View root = inflater.inflate(R.layout.photobook_config_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookConfigViewBinding bind(@NonNull View rootView) {
    // Only the recycler view is required; the other views may be absent.
    int id;
    missingId: {
      // Looked up before the required check; if the recycler view is missing, the method throws
      // and this result is discarded.
      TabLayout photobookConfigIndicators = rootView.findViewById(R.id.photobook_config_indicators);

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      AppCompatTextView subTitle = rootView.findViewById(R.id.subTitle);

      ViewPager viewPager = rootView.findViewById(R.id.viewPager);

      return new PhotobookConfigViewBinding((ConstraintLayout) rootView, photobookConfigIndicators,
          recyclerView, subTitle, viewPager);
    }
    // The only id ever assigned is recyclerView, so this message always names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
