/*
 * Binds view_project_local_myphotos_info: a LinearLayout root with two texts. The root is also
 * exposed as sdk30AndMyphotosInfoLayout. Both inflate overloads inflate the layout detached and
 * call bind, which requires both texts and a LinearLayout root.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

public final class ViewProjectLocalMyphotosInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView myPhotosInfo;

  /**
   * Assigned from the root in bind, so it is the same object that getRoot_2 returns.
   */
  @NonNull
  public final LinearLayout sdk30AndMyphotosInfoLayout;

  @NonNull
  public final AppCompatTextView skd30Info;

  private ViewProjectLocalMyphotosInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView myPhotosInfo, @NonNull LinearLayout sdk30AndMyphotosInfoLayout,
      @NonNull AppCompatTextView skd30Info) {
    this.rootView = rootView;
    this.myPhotosInfo = myPhotosInfo;
    this.sdk30AndMyphotosInfoLayout = sdk30AndMyphotosInfoLayout;
    this.skd30Info = skd30Info;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public LinearLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ViewProjectLocalMyphotosInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProjectLocalMyphotosInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here; addView follows only when attachToParent is true, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_project_local_myphotos_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProjectLocalMyphotosInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.myPhotosInfo;
      AppCompatTextView myPhotosInfo = rootView.findViewById(id);
      if (myPhotosInfo == null) {
        break missingId;
      }

      // This cast sits between the two lookups. If the root is not a LinearLayout,
      // ClassCastException is thrown here before skd30Info is checked, so a missing skd30Info
      // would then go unreported.
      LinearLayout sdk30AndMyphotosInfoLayout = (LinearLayout) rootView;

      // id is reassigned only for required lookups; the cast above does not change it.
      id = R.id.skd30Info;
      AppCompatTextView skd30Info = rootView.findViewById(id);
      if (skd30Info == null) {
        break missingId;
      }

      return new ViewProjectLocalMyphotosInfoBinding((LinearLayout) rootView, myPhotosInfo,
          sdk30AndMyphotosInfoLayout, skd30Info);
    }
    // Names the missing id by its resource name in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
