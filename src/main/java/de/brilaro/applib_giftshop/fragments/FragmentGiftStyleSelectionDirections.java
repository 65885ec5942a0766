/*
 * Builds the navigation request from style selection to photo selection, carrying a minimum and a
 * maximum photo count as two int arguments. The factory stores both in a map; getArguments copies
 * them into a Bundle under the same keys; equals, hashCode and toString read them back through the
 * getters together with the fixed action id.
 */
package de.brilaro.applib_giftshop.fragments;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.navigation.NavDirections;

import de.brilaro.applib_giftshop.R;

import java.util.HashMap;

public class FragmentGiftStyleSelectionDirections {
  /**
   * Neither value is range-checked, so a minimum above the maximum or a negative count is passed
   * on as given.
   */
  public static GoToPhotoSelection goToPhotoSelection(int minPhotos, int maxPhotos) {
    return new GoToPhotoSelection(minPhotos, maxPhotos);
  }

  public static class GoToPhotoSelection implements NavDirections {
    /**
     * Holds Integer values under "min_photos" and "max_photos"; both keys are always set by the
     * constructor.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private GoToPhotoSelection(int minPhotos, int maxPhotos) {
      this.arguments.put("min_photos", minPhotos);
      this.arguments.put("max_photos", maxPhotos);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("min_photos")) {
        // Unboxes the stored Integer before writing it as a plain int into the Bundle.
        int minPhotos = (int)this.arguments.get("min_photos");
        __outBundle.putInt("min_photos", minPhotos);
      }
      if (arguments.containsKey("max_photos")) {
        int maxPhotos = (int)this.arguments.get("max_photos");
        __outBundle.putInt("max_photos", maxPhotos);
      }
      return __outBundle;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.goToPhotoSelection;
    }

    @SuppressWarnings("unchecked")
    public int getMinPhotos() {
      return (int) arguments.get("min_photos");
    }

    @SuppressWarnings("unchecked")
    public int getMaxPhotos() {
      return (int) arguments.get("max_photos");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      GoToPhotoSelection that = (GoToPhotoSelection) object;
      if (arguments.containsKey("min_photos") != that.arguments.containsKey("min_photos")) {
        return false;
      }
      // Compared with != on unboxed ints, so equal counts match regardless of which Integer
      // objects hold them.
      if (getMinPhotos() != that.getMinPhotos()) {
        return false;
      }
      if (arguments.containsKey("max_photos") != that.arguments.containsKey("max_photos")) {
        return false;
      }
      if (getMaxPhotos() != that.getMaxPhotos()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Example with minPhotos 1 and maxPhotos 3: 31*1+1=32, then 32*31+3=995, then 995*31 plus
      // the action id.
      int result = 1;
      result = 31 * result + getMinPhotos();
      result = 31 * result + getMaxPhotos();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "GoToPhotoSelection(actionId=" + getActionId() + "){"
          + "minPhotos=" + getMinPhotos()
          + ", maxPhotos=" + getMaxPhotos()
          + "}";
    }
  }
}
