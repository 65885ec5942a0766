package de.brilaro.cewe.applib.core.analytics.firebaseremote;

/** Reads values of the remote configuration that need more than a comparison. */
public final class UtilFirebaseRemoteExtraLogic {
   /** No article is configured. */
   public static final int NO_ARTICLE_ID = -1;

   private UtilFirebaseRemoteExtraLogic() {
   }

   /** The article id that a remote value names, or {@link #NO_ARTICLE_ID}. */
   public static int getArticleIdForRemoteValue(final String value) {
      try {
         return Integer.parseInt(value.trim());
      } catch (NumberFormatException | NullPointerException e) {
         return NO_ARTICLE_ID;
      }
   }
}
