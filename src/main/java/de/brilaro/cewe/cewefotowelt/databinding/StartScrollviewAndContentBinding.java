/*
 * Binds the start_scrollview_and_content layout: a RelativeLayout root containing a FrameLayout,
 * an ImageView, a LinearLayout, a FixedScrollView and a ProgressBar, each found by id. The root
 * itself also fills the contentFrame field. Either inflate overload feeds the new root to bind,
 * which resolves the children in order. It either returns a binding with all fields set or throws
 * NullPointerException naming the first missing id.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.cewefotowelt.R;

public final class StartScrollviewAndContentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout aroundTheScrollingContent;

  @NonNull
  public final ImageView ceweBrandFlag;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final RelativeLayout contentFrame;

  @NonNull
  public final FixedScrollView scrollview;

  @NonNull
  public final ProgressBar waiting;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private StartScrollviewAndContentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout aroundTheScrollingContent, @NonNull ImageView ceweBrandFlag,
      @NonNull LinearLayout content, @NonNull RelativeLayout contentFrame,
      @NonNull FixedScrollView scrollview, @NonNull ProgressBar waiting) {
    this.rootView = rootView;
    this.aroundTheScrollingContent = aroundTheScrollingContent;
    this.ceweBrandFlag = ceweBrandFlag;
    this.content = content;
    this.contentFrame = contentFrame;
    this.scrollview = scrollview;
    this.waiting = waiting;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static StartScrollviewAndContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartScrollviewAndContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.start_scrollview_and_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartScrollviewAndContentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run around_the_scrolling_content, cewe_brand_flag, content, scrollview, waiting; a
    // null at any step breaks out with id still holding that step's id, and the later views are
    // not searched.
    missingId: {
      id = R.id.around_the_scrolling_content;
      FrameLayout aroundTheScrollingContent = rootView.findViewById(id);
      if (aroundTheScrollingContent == null) {
        break missingId;
      }

      id = R.id.cewe_brand_flag;
      ImageView ceweBrandFlag = rootView.findViewById(id);
      if (ceweBrandFlag == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      // contentFrame is the root, so it is cast instead of looked up and id keeps R.id.content.
      // rootView and contentFrame are the same object, and a root that is not a RelativeLayout
      // throws ClassCastException here.
      RelativeLayout contentFrame = (RelativeLayout) rootView;

      id = R.id.scrollview;
      FixedScrollView scrollview = rootView.findViewById(id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.waiting;
      ProgressBar waiting = rootView.findViewById(id);
      if (waiting == null) {
        break missingId;
      }

      return new StartScrollviewAndContentBinding((RelativeLayout) rootView,
          aroundTheScrollingContent, ceweBrandFlag, content, contentFrame, scrollview, waiting);
    }
    // Example: if scrollview is absent, id is R.id.scrollview at the break and its resource name
    // goes into the message, even if waiting is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
