/*
 * Typed handle on the views of the simple_overview layout: inflate creates the layout, and bind
 * looks up each required child by id, failing with the id's resource name if one is missing. The
 * preview frame field is the root view itself, cast to RelativeLayout.
 */
package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.views.editor.FadeoutButtonEditOverview;
import de.brilaro.cewe.grendelppm.TextureViewWidget;

public final class SimpleOverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FadeoutButtonEditOverview editButton;

  @NonNull
  public final ImageView oPreviewEditButton;

  @NonNull
  public final RelativeLayout oPreviewFrame;

  @NonNull
  public final TextureViewWidget oPreviewRenderView;

  @NonNull
  public final TextView oTapEditText;

  /**
   * Only reachable from bind, which has checked every view first.
   */
  private SimpleOverviewBinding(@NonNull RelativeLayout rootView,
      @NonNull FadeoutButtonEditOverview editButton, @NonNull ImageView oPreviewEditButton,
      @NonNull RelativeLayout oPreviewFrame, @NonNull TextureViewWidget oPreviewRenderView,
      @NonNull TextView oTapEditText) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.oPreviewEditButton = oPreviewEditButton;
    this.oPreviewFrame = oPreviewFrame;
    this.oPreviewRenderView = oPreviewRenderView;
    this.oTapEditText = oTapEditText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params from the root XML tag are not applied to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added afterwards, so the returned root is always the
    // inflated view; parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.simple_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleOverviewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of the labeled block leaves the
    // id of the first missing view for the error.
    missingId: {
      id = R.id.edit_button;
      FadeoutButtonEditOverview editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.o_preview_edit_button;
      ImageView oPreviewEditButton = rootView.findViewById(id);
      if (oPreviewEditButton == null) {
        break missingId;
      }

      // No lookup here: the frame is the root, so bind also needs a RelativeLayout root or the
      // cast fails.
      RelativeLayout oPreviewFrame = (RelativeLayout) rootView;

      id = R.id.o_preview_render_view;
      TextureViewWidget oPreviewRenderView = rootView.findViewById(id);
      if (oPreviewRenderView == null) {
        break missingId;
      }

      id = R.id.o_tap_edit_text;
      TextView oTapEditText = rootView.findViewById(id);
      if (oTapEditText == null) {
        break missingId;
      }

      return new SimpleOverviewBinding((RelativeLayout) rootView, editButton, oPreviewEditButton,
          oPreviewFrame, oPreviewRenderView, oTapEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
