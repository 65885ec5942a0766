/*
 * Builds the two navigation requests leaving product selection: one carries a chosen ShopJourney
 * to category selection, the other a chosen Product to the article screen. Each factory method
 * calls a private constructor that rejects null and stores the value in a map under its bundle
 * key. getArguments writes that value into a Bundle as Parcelable or Serializable depending on
 * what the type implements, and getActionId names the action. equals and hashCode delegate to the
 * stored object's own equals and hashCode, combined with the action id.
 */
package de.brilaro.applib_giftshop.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import de.brilaro.applib_giftshop.R;
import de.brilaro.cewe.resources.shop.ShopJourney;
import de.brilaro.cewe.xtci.model.shop_system.Product;

import java.io.Serializable;
import java.util.HashMap;

public class FragmentProductSelectionDirections {
  /**
   * Fails with IllegalArgumentException on a null item, before any request object exists.
   */
  public static SelectCategory selectCategory(@NonNull ShopJourney chosenItem) {
    return new SelectCategory(chosenItem);
  }

  public static GoToPip goToPip(@NonNull Product chosenProduct) {
    return new GoToPip(chosenProduct);
  }

  /**
   * Request that carries a ShopJourney under the key "chosen_item".
   */
  public static class SelectCategory implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private SelectCategory(@NonNull ShopJourney chosenItem) {
      // Because null is rejected here, getChosenItem always returns a non-null value and the null
      // branches further down only matter for the type test.
      if (chosenItem == null) {
        throw new IllegalArgumentException("Argument \"chosen_item\" is marked as non-null but was passed a null value.");
      }this.arguments.put("chosen_item", chosenItem);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("chosen_item")) {
        ShopJourney chosenItem = (ShopJourney) this.arguments.get("chosen_item");
        // The type check decides the Bundle method: putParcelable if ShopJourney implements
        // Parcelable, otherwise putSerializable if it implements Serializable; if it implements
        // neither, the request is still built but getArguments throws
        // UnsupportedOperationException when the navigation reads its arguments.
        if (Parcelable.class.isAssignableFrom(ShopJourney.class) || chosenItem == null) {
          __outBundle.putParcelable("chosen_item", Parcelable.class.cast(chosenItem));
        } else if (Serializable.class.isAssignableFrom(ShopJourney.class)) {
          __outBundle.putSerializable("chosen_item", Serializable.class.cast(chosenItem));
        } else {
          throw new UnsupportedOperationException(ShopJourney.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.selectCategory;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ShopJourney getChosenItem() {
      // Returns the same object stored at construction, without copying it.
      return (ShopJourney) arguments.get("chosen_item");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      SelectCategory that = (SelectCategory) object;
      if (arguments.containsKey("chosen_item") != that.arguments.containsKey("chosen_item")) {
        return false;
      }
      // Equality rests on ShopJourney.equals, so two requests match only as far as that method
      // says the items match.
      if (getChosenItem() != null ? !getChosenItem().equals(that.getChosenItem()) : that.getChosenItem() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Uses ShopJourney.hashCode, which keeps it consistent with equals as long as ShopJourney
      // keeps its own two methods consistent.
      result = 31 * result + (getChosenItem() != null ? getChosenItem().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "SelectCategory(actionId=" + getActionId() + "){"
          + "chosenItem=" + getChosenItem()
          + "}";
    }
  }

  /**
   * Request that carries a Product under the key "chosen_product" to the article screen.
   */
  public static class GoToPip implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private GoToPip(@NonNull Product chosenProduct) {
      // Same null rule as SelectCategory: getChosenProduct is never null for an existing request.
      if (chosenProduct == null) {
        throw new IllegalArgumentException("Argument \"chosen_product\" is marked as non-null but was passed a null value.");
      }this.arguments.put("chosen_product", chosenProduct);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("chosen_product")) {
        Product chosenProduct = (Product) this.arguments.get("chosen_product");
        // Picks putParcelable or putSerializable from what Product implements; a Product
        // implementing neither makes this method throw UnsupportedOperationException, not the
        // factory.
        if (Parcelable.class.isAssignableFrom(Product.class) || chosenProduct == null) {
          __outBundle.putParcelable("chosen_product", Parcelable.class.cast(chosenProduct));
        } else if (Serializable.class.isAssignableFrom(Product.class)) {
          __outBundle.putSerializable("chosen_product", Serializable.class.cast(chosenProduct));
        } else {
          throw new UnsupportedOperationException(Product.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.goToPip;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Product getChosenProduct() {
      return (Product) arguments.get("chosen_product");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      GoToPip that = (GoToPip) object;
      if (arguments.containsKey("chosen_product") != that.arguments.containsKey("chosen_product")) {
        return false;
      }
      // Delegates to Product.equals after confirming both maps hold the key.
      if (getChosenProduct() != null ? !getChosenProduct().equals(that.getChosenProduct()) : that.getChosenProduct() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example with a product whose hashCode is 7: 31*1+7=38, then 38*31 plus the action id.
      result = 31 * result + (getChosenProduct() != null ? getChosenProduct().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "GoToPip(actionId=" + getActionId() + "){"
          + "chosenProduct=" + getChosenProduct()
          + "}";
    }
  }
}
