package de.brilaro.cewe.applib.core.analytics.logging.actions;

/**
 * Checkpoints of the app's use, each logged once (see UtilAnalytics.sendActionIfNeeded). A class
 * with name(), not an enum, so that Kotlin callers reach name() as a method.
 */
public final class AppCheckpointAction {
   public static final AppCheckpointAction VISITED_STARTSCREEN_PAGE = new AppCheckpointAction("VISITED_STARTSCREEN_PAGE");
   public static final AppCheckpointAction PUT_PRODUCT_IN_CART = new AppCheckpointAction("PUT_PRODUCT_IN_CART");

   private final String mName;

   private AppCheckpointAction(final String name) {
      mName = name;
   }

   public String name() {
      return mName;
   }

   @Override public String toString() {
      return mName;
   }
}
