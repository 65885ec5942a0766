/*
 * Holds typed references to the toolbar and the redirect web view of the
 * oauth2_authorize_webview_activity layout, whose root must be a LinearLayout. Callers either
 * inflate the layout, which passes the new root to bind, or call bind on an existing tree. bind
 * fails with a NullPointerException naming the first missing id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.RedirectStaticWebView;

public final class Oauth2AuthorizeWebviewActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  
  @NonNull
  public final Toolbar toolbar;
  
  @NonNull
  public final RedirectStaticWebView webView;
  
  private Oauth2AuthorizeWebviewActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar, @NonNull RedirectStaticWebView webView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Oauth2AuthorizeWebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Oauth2AuthorizeWebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the layout's root, not the parent, comes back for bind. The
    // parent only supplies layout params, and addView attaches the root afterwards when requested.
    View root = inflater.inflate(R.layout.oauth2_authorize_webview_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Oauth2AuthorizeWebviewActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // toolbar is checked before web_view, so when both are missing the message names toolbar.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      RedirectStaticWebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new Oauth2AuthorizeWebviewActivityBinding((LinearLayout) rootView, toolbar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
