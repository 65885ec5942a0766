/*
 * Wraps the inflated mobile case overview layout and exposes its five required child views as
 * typed fields. inflate creates the view tree and then hands it to bind. bind looks the children
 * up by id in a fixed order and builds the binding only when all of them are found. The first
 * child that is missing ends the lookup with a NullPointerException that names its resource id.
 * The layout's root has to be a LinearLayout, because bind casts the root to that type.
 */
package de.brilaro.applib_mobilecase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.applib_mobilecase.R;
import de.brilaro.cewe.applib.core.ui.views.editor.FadeoutButtonEditOverview;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.grendelppm.TextureViewWidget;

public final class MobileCaseOverviewLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar mcoNavigationBar;

  @NonNull
  public final FadeoutButtonEditOverview mcoPreviewEditButton;

  @NonNull
  public final RelativeLayout mcoPreviewFrame;

  @NonNull
  public final TextureViewWidget mcoPreviewRenderView;

  @NonNull
  public final TextView mcoTapEditText;

  private MobileCaseOverviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ViewButtonNavigationBottomBar mcoNavigationBar,
      @NonNull FadeoutButtonEditOverview mcoPreviewEditButton,
      @NonNull RelativeLayout mcoPreviewFrame, @NonNull TextureViewWidget mcoPreviewRenderView,
      @NonNull TextView mcoTapEditText) {
    this.rootView = rootView;
    this.mcoNavigationBar = mcoNavigationBar;
    this.mcoPreviewEditButton = mcoPreviewEditButton;
    this.mcoPreviewFrame = mcoPreviewFrame;
    this.mcoPreviewRenderView = mcoPreviewRenderView;
    this.mcoTapEditText = mcoTapEditText;
  }

  @NonNull
  public static MobileCaseOverviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach set to false, so it returns the layout's own root
    // rather than the parent. Attaching is done separately by addView, which means parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.mobile_case_overview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileCaseOverviewLayoutBinding bind(@NonNull View rootView) {
    // id always holds the most recently looked-up id, so when a break leaves the labelled block it
    // names exactly the view that was not found.
    int id;
    // Each break in this labelled block skips the constructor call and falls through to the
    // exception below.
    missingId: {
      id = R.id.mco_navigation_bar;
      ViewButtonNavigationBottomBar mcoNavigationBar = rootView.findViewById(id);
      if (mcoNavigationBar == null) {
        break missingId;
      }

      id = R.id.mco_preview_edit_button;
      FadeoutButtonEditOverview mcoPreviewEditButton = rootView.findViewById(id);
      if (mcoPreviewEditButton == null) {
        break missingId;
      }

      id = R.id.mco_preview_frame;
      RelativeLayout mcoPreviewFrame = rootView.findViewById(id);
      if (mcoPreviewFrame == null) {
        break missingId;
      }

      id = R.id.mco_preview_render_view;
      TextureViewWidget mcoPreviewRenderView = rootView.findViewById(id);
      if (mcoPreviewRenderView == null) {
        break missingId;
      }

      id = R.id.mco_tap_edit_text;
      TextView mcoTapEditText = rootView.findViewById(id);
      if (mcoTapEditText == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException.
      return new MobileCaseOverviewLayoutBinding((LinearLayout) rootView, mcoNavigationBar,
          mcoPreviewEditButton, mcoPreviewFrame, mcoPreviewRenderView, mcoTapEditText);
    }
    // getResourceName turns the numeric id back into its readable package, type and name form for
    // the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
