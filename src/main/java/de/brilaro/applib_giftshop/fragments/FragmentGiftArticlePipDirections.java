/*
 * Builds the navigation request that leads from the article screen to style selection, carrying an
 * article id and a list of designs. The static factory calls the private constructor, which stores
 * both values in a map under their bundle key names. getArguments copies that map into a Bundle
 * when the action runs, and getActionId names the action. equals and hashCode compare the stored
 * values plus the action id, so two requests with the same arguments count as equal.
 */
package de.brilaro.applib_giftshop.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import de.brilaro.applib_giftshop.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentGiftArticlePipDirections {
  /**
   * Only way to create a request, since the constructor is private; a null list fails here with
   * IllegalArgumentException.
   */
  public static GoToStyleSelection goToStyleSelection(int articleId,
      @NonNull ArrayList availableDesigns) {
    return new GoToStyleSelection(articleId, availableDesigns);
  }

  public static class GoToStyleSelection implements NavDirections {
    /**
     * Keys here must match those read back by getArguments and the getters; values are boxed, so
     * the int article id is held as an Integer.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private GoToStyleSelection(int articleId, @NonNull ArrayList availableDesigns) {
      this.arguments.put("article_id", articleId);
      // Rejecting null here means getAvailableDesigns never returns null for any instance that
      // exists, even though the id was already put into the map.
      if (availableDesigns == null) {
        throw new IllegalArgumentException("Argument \"available_designs\" is marked as non-null but was passed a null value.");
      }this.arguments.put("available_designs", availableDesigns);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("article_id")) {
        // The cast unboxes the stored Integer; the key is always present because the constructor
        // puts it unconditionally.
        int articleId = (int)this.arguments.get("article_id");
        __outBundle.putInt("article_id", articleId);
      }
      if (arguments.containsKey("available_designs")) {
        ArrayList availableDesigns = (ArrayList) this.arguments.get("available_designs");
        // java.util.ArrayList implements Serializable but not Parcelable, so a non-null list skips
        // the first branch and goes through putSerializable.
        if (Parcelable.class.isAssignableFrom(ArrayList.class) || availableDesigns == null) {
          __outBundle.putParcelable("available_designs", Parcelable.class.cast(availableDesigns));
        } else if (Serializable.class.isAssignableFrom(ArrayList.class)) {
          __outBundle.putSerializable("available_designs", Serializable.class.cast(availableDesigns));
        } else {
          throw new UnsupportedOperationException(ArrayList.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.goToStyleSelection;
    }

    @SuppressWarnings("unchecked")
    public int getArticleId() {
      // Unboxing cannot hit null, because the constructor always stores this key.
      return (int) arguments.get("article_id");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ArrayList getAvailableDesigns() {
      return (ArrayList) arguments.get("available_designs");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      GoToStyleSelection that = (GoToStyleSelection) object;
      // Key-presence is compared before the values, so a map missing a key never matches one that
      // has it.
      if (arguments.containsKey("article_id") != that.arguments.containsKey("article_id")) {
        return false;
      }
      if (getArticleId() != that.getArticleId()) {
        return false;
      }
      if (arguments.containsKey("available_designs") != that.arguments.containsKey("available_designs")) {
        return false;
      }
      if (getAvailableDesigns() != null ? !getAvailableDesigns().equals(that.getAvailableDesigns()) : that.getAvailableDesigns() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Example with articleId 5 and an empty list (hashCode 1): 31*1+5=36, then 36*31+1=1117,
      // then 1117*31 plus the action id.
      int result = 1;
      result = 31 * result + getArticleId();
      result = 31 * result + (getAvailableDesigns() != null ? getAvailableDesigns().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "GoToStyleSelection(actionId=" + getActionId() + "){"
          + "articleId=" + getArticleId()
          + ", availableDesigns=" + getAvailableDesigns()
          + "}";
    }
  }
}
