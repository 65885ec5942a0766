/*
 * Wraps a container that receives the loading_view layout, and binds no child views. inflate adds
 * the inflated views straight into the given parent, and the parent itself becomes the root. bind
 * therefore only rejects null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

public final class LoadingViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LoadingViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to parent, and its return value is dropped because parent
    // is the root.
    inflater.inflate(R.layout.loading_view, parent);
    return bind(parent);
  }

  @NonNull
  public static LoadingViewBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at runtime, so this explicit test produces the
    // exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LoadingViewBinding(rootView);
  }
}
