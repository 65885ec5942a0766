/*
 * Wraps the view_layout_filter layout, a LinearLayout root with fifteen required children. They
 * are an info text, a RelativeLayout group, four photocount views (Spinner, content LinearLayout,
 * FrameLayout, ProgressBar), the same four for style plus a headline TextView, and two
 * RadioButtons with their label TextViews. bind looks each one up in the order the fields are
 * declared and builds the binding only when all fifteen resolve; the first missing id ends the
 * search and is reported in a NullPointerException.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

public final class ViewLayoutFilterBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up first, so a layout lacking every child reports
   * view_layout_filter_image_count_enable_group.
   */
  @NonNull
  public final RelativeLayout viewLayoutFilterImageCountEnableGroup;

  @NonNull
  public final TextView viewLayoutFilterInfoText;

  /**
   * The photocount Spinner, content, frame and progress bar are four separate required lookups;
   * none is derived from another.
   */
  @NonNull
  public final Spinner viewLayoutFilterPhotocount;

  @NonNull
  public final LinearLayout viewLayoutFilterPhotocountContent;

  @NonNull
  public final FrameLayout viewLayoutFilterPhotocountFrame;

  @NonNull
  public final ProgressBar viewLayoutFilterPhotocountProgress;

  /**
   * The style views follow the same pattern as the photocount ones, with an extra headline
   * TextView, giving five lookups.
   */
  @NonNull
  public final Spinner viewLayoutFilterStyle;

  @NonNull
  public final LinearLayout viewLayoutFilterStyleContent;

  @NonNull
  public final FrameLayout viewLayoutFilterStyleFrame;

  @NonNull
  public final TextView viewLayoutFilterStyleHeadline;

  @NonNull
  public final ProgressBar viewLayoutFilterStyleProgress;

  /**
   * Each RadioButton and its TextView label are distinct views; a missing label fails bind just as
   * a missing button does.
   */
  @NonNull
  public final RadioButton viewLayoutFilterUseCountSpinner;

  @NonNull
  public final TextView viewLayoutFilterUseCountSpinnerLabel;

  @NonNull
  public final RadioButton viewLayoutFilterUseMatchingCount;

  @NonNull
  public final TextView viewLayoutFilterUseMatchingCountLabel;

  /**
   * The constructor only stores references. Argument order must match between this list and the
   * call in bind, so reordering one side alone would silently swap views of the same type, such as
   * the two Spinners.
   */
  private ViewLayoutFilterBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout viewLayoutFilterImageCountEnableGroup,
      @NonNull TextView viewLayoutFilterInfoText, @NonNull Spinner viewLayoutFilterPhotocount,
      @NonNull LinearLayout viewLayoutFilterPhotocountContent,
      @NonNull FrameLayout viewLayoutFilterPhotocountFrame,
      @NonNull ProgressBar viewLayoutFilterPhotocountProgress,
      @NonNull Spinner viewLayoutFilterStyle, @NonNull LinearLayout viewLayoutFilterStyleContent,
      @NonNull FrameLayout viewLayoutFilterStyleFrame,
      @NonNull TextView viewLayoutFilterStyleHeadline,
      @NonNull ProgressBar viewLayoutFilterStyleProgress,
      @NonNull RadioButton viewLayoutFilterUseCountSpinner,
      @NonNull TextView viewLayoutFilterUseCountSpinnerLabel,
      @NonNull RadioButton viewLayoutFilterUseMatchingCount,
      @NonNull TextView viewLayoutFilterUseMatchingCountLabel) {
    this.rootView = rootView;
    this.viewLayoutFilterImageCountEnableGroup = viewLayoutFilterImageCountEnableGroup;
    this.viewLayoutFilterInfoText = viewLayoutFilterInfoText;
    this.viewLayoutFilterPhotocount = viewLayoutFilterPhotocount;
    this.viewLayoutFilterPhotocountContent = viewLayoutFilterPhotocountContent;
    this.viewLayoutFilterPhotocountFrame = viewLayoutFilterPhotocountFrame;
    this.viewLayoutFilterPhotocountProgress = viewLayoutFilterPhotocountProgress;
    this.viewLayoutFilterStyle = viewLayoutFilterStyle;
    this.viewLayoutFilterStyleContent = viewLayoutFilterStyleContent;
    this.viewLayoutFilterStyleFrame = viewLayoutFilterStyleFrame;
    this.viewLayoutFilterStyleHeadline = viewLayoutFilterStyleHeadline;
    this.viewLayoutFilterStyleProgress = viewLayoutFilterStyleProgress;
    this.viewLayoutFilterUseCountSpinner = viewLayoutFilterUseCountSpinner;
    this.viewLayoutFilterUseCountSpinnerLabel = viewLayoutFilterUseCountSpinnerLabel;
    this.viewLayoutFilterUseMatchingCount = viewLayoutFilterUseMatchingCount;
    this.viewLayoutFilterUseMatchingCountLabel = viewLayoutFilterUseMatchingCountLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLayoutFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLayoutFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflated LinearLayout; attaching is done
    // separately below and requires a non-null parent.
    View root = inflater.inflate(R.layout.view_layout_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLayoutFilterBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so after a break it names the missing view. For
    // example, a layout missing only the last label fails after fourteen successful lookups and
    // reports view_layout_filter_use_matching_count_label.
    int id;
    missingId: {
      id = R.id.view_layout_filter_image_count_enable_group;
      RelativeLayout viewLayoutFilterImageCountEnableGroup = rootView.findViewById(id);
      if (viewLayoutFilterImageCountEnableGroup == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_info_text;
      TextView viewLayoutFilterInfoText = rootView.findViewById(id);
      if (viewLayoutFilterInfoText == null) {
        break missingId;
      }

      // Two views share the Spinner type, here and at the style lookup, so only the id tells them
      // apart.
      id = R.id.view_layout_filter_photocount;
      Spinner viewLayoutFilterPhotocount = rootView.findViewById(id);
      if (viewLayoutFilterPhotocount == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_photocount_content;
      LinearLayout viewLayoutFilterPhotocountContent = rootView.findViewById(id);
      if (viewLayoutFilterPhotocountContent == null) {
        break missingId;
      }

      // findViewById is generic, so the type is checked only when the result is assigned. A view
      // of another type carrying this id throws ClassCastException here rather than breaking out.
      id = R.id.view_layout_filter_photocount_frame;
      FrameLayout viewLayoutFilterPhotocountFrame = rootView.findViewById(id);
      if (viewLayoutFilterPhotocountFrame == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_photocount_progress;
      ProgressBar viewLayoutFilterPhotocountProgress = rootView.findViewById(id);
      if (viewLayoutFilterPhotocountProgress == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_style;
      Spinner viewLayoutFilterStyle = rootView.findViewById(id);
      if (viewLayoutFilterStyle == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_style_content;
      LinearLayout viewLayoutFilterStyleContent = rootView.findViewById(id);
      if (viewLayoutFilterStyleContent == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_style_frame;
      FrameLayout viewLayoutFilterStyleFrame = rootView.findViewById(id);
      if (viewLayoutFilterStyleFrame == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_style_headline;
      TextView viewLayoutFilterStyleHeadline = rootView.findViewById(id);
      if (viewLayoutFilterStyleHeadline == null) {
        break missingId;
      }

      // The style progress bar is the last of the five style lookups; a failure here means the
      // first ten children were all found.
      id = R.id.view_layout_filter_style_progress;
      ProgressBar viewLayoutFilterStyleProgress = rootView.findViewById(id);
      if (viewLayoutFilterStyleProgress == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_use_count_spinner;
      RadioButton viewLayoutFilterUseCountSpinner = rootView.findViewById(id);
      if (viewLayoutFilterUseCountSpinner == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_use_count_spinner_label;
      TextView viewLayoutFilterUseCountSpinnerLabel = rootView.findViewById(id);
      if (viewLayoutFilterUseCountSpinnerLabel == null) {
        break missingId;
      }

      // The matching-count pair is checked after the count-spinner pair, so a layout lacking both
      // radio pairs reports view_layout_filter_use_count_spinner.
      id = R.id.view_layout_filter_use_matching_count;
      RadioButton viewLayoutFilterUseMatchingCount = rootView.findViewById(id);
      if (viewLayoutFilterUseMatchingCount == null) {
        break missingId;
      }

      id = R.id.view_layout_filter_use_matching_count_label;
      TextView viewLayoutFilterUseMatchingCountLabel = rootView.findViewById(id);
      if (viewLayoutFilterUseMatchingCountLabel == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the root cast throws ClassCastException
      // if the given view is not a LinearLayout.
      return new ViewLayoutFilterBinding((LinearLayout) rootView,
          viewLayoutFilterImageCountEnableGroup, viewLayoutFilterInfoText,
          viewLayoutFilterPhotocount, viewLayoutFilterPhotocountContent,
          viewLayoutFilterPhotocountFrame, viewLayoutFilterPhotocountProgress,
          viewLayoutFilterStyle, viewLayoutFilterStyleContent, viewLayoutFilterStyleFrame,
          viewLayoutFilterStyleHeadline, viewLayoutFilterStyleProgress,
          viewLayoutFilterUseCountSpinner, viewLayoutFilterUseCountSpinnerLabel,
          viewLayoutFilterUseMatchingCount, viewLayoutFilterUseMatchingCountLabel);
    }
    // getResourceName gives the full package:type/entry form, so the message identifies the
    // missing id exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
