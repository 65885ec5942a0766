/*
 * Binds the assistant screen layout, which has a bottom navigation bar and a loading content frame
 * under a ConstraintLayout root. inflate creates the view tree and hands it to bind. bind looks up
 * each child in order and stops at the first one that is absent, so a binding exists only when
 * both views were found.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class AssistantLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar assistantBottomBar;

  @NonNull
  public final LoadingFrame assistantContent;

  @NonNull
  public static AssistantLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assistant_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so after a break id still names the view that was
    // not found. Example: if assistant_bottom_bar resolves but assistant_content does not, id is
    // left at R.id.assistant_content and the content frame is the view reported.
    missingId: {
      id = R.id.assistant_bottom_bar;
      ViewButtonNavigationBottomBar assistantBottomBar = (ViewButtonNavigationBottomBar) rootView.findViewById(id);
      if (assistantBottomBar == null) {
        break missingId;
      }

      id = R.id.assistant_content;
      LoadingFrame assistantContent = (LoadingFrame) rootView.findViewById(id);
      if (assistantContent == null) {
        break missingId;
      }

      // The root is cast rather than searched. A root that is not a ConstraintLayout throws
      // ClassCastException here instead of the missing-view error.
      return new AssistantLayoutBinding((ConstraintLayout) rootView, assistantBottomBar,
          assistantContent);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private AssistantLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonNavigationBottomBar assistantBottomBar,
      @NonNull LoadingFrame assistantContent) {
    this.rootView = rootView;
    this.assistantBottomBar = assistantBottomBar;
    this.assistantContent = assistantContent;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }
}
