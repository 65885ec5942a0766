/*
 * Binds the maic_image_reduction_bar layout under a ConstraintLayout root. It exposes a
 * LinearLayout, a min-count text, a max-count text and a SeekBar. Both inflate overloads create a
 * detached root, optionally add it to parent, and call bind. bind resolves the four ids in order
 * and throws with the resource name of the first that is missing. A binding therefore only exists
 * once every field is non-null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class MaicImageReductionBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout maicImageReductionBarLayout;

  @NonNull
  public final TextView maicImageReductionBarMaxCount;

  @NonNull
  public final TextView maicImageReductionBarMinCount;

  @NonNull
  public final SeekBar maicReductionBarReductionSeekbar;

  private MaicImageReductionBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout maicImageReductionBarLayout,
      @NonNull TextView maicImageReductionBarMaxCount,
      @NonNull TextView maicImageReductionBarMinCount,
      @NonNull SeekBar maicReductionBarReductionSeekbar) {
    this.rootView = rootView;
    this.maicImageReductionBarLayout = maicImageReductionBarLayout;
    this.maicImageReductionBarMaxCount = maicImageReductionBarMaxCount;
    this.maicImageReductionBarMinCount = maicImageReductionBarMinCount;
    this.maicReductionBarReductionSeekbar = maicReductionBarReductionSeekbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaicImageReductionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root's layout_* attributes unapplied, so the caller must give
    // layout params when adding the bar.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaicImageReductionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false means the ConstraintLayout root comes back for bind to cast.
    // Attaching below dereferences parent, so attachToParent true with a null parent cannot
    // succeed.
    View root = inflater.inflate(R.layout.maic_image_reduction_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaicImageReductionBarBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run layout, max count, min count, seekbar. For instance, if only the min-count text
    // is missing, the first two pass and the message names maicImageReductionBarMinCount.
    missingId: {
      id = R.id.maicImageReductionBarLayout;
      LinearLayout maicImageReductionBarLayout = rootView.findViewById(id);
      if (maicImageReductionBarLayout == null) {
        break missingId;
      }

      id = R.id.maicImageReductionBarMaxCount;
      TextView maicImageReductionBarMaxCount = rootView.findViewById(id);
      if (maicImageReductionBarMaxCount == null) {
        break missingId;
      }

      id = R.id.maicImageReductionBarMinCount;
      TextView maicImageReductionBarMinCount = rootView.findViewById(id);
      if (maicImageReductionBarMinCount == null) {
        break missingId;
      }

      // Unlike the three camel-case ids above, this id is snake_case and starts with
      // maic_reduction_bar, so the field name does not match it.
      id = R.id.maic_reduction_bar_reduction_seekbar;
      // The assignment casts to SeekBar, so another widget under this id raises ClassCastException
      // here.
      SeekBar maicReductionBarReductionSeekbar = rootView.findViewById(id);
      if (maicReductionBarReductionSeekbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all four children were
      // found.
      return new MaicImageReductionBarBinding((ConstraintLayout) rootView,
          maicImageReductionBarLayout, maicImageReductionBarMaxCount, maicImageReductionBarMinCount,
          maicReductionBarReductionSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
