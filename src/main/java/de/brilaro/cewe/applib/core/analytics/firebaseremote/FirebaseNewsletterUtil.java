/*
 * Keeps each push topic's subscription flag in private preferences under the topic's string, and
 * passes a change on to Firebase messaging only when a Firebase app exists. Reading goes to the
 * preferences alone, so the stored flag is the record even when Firebase is absent.
 */
package de.brilaro.cewe.applib.core.analytics.firebaseremote;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The user's subscription to the push topics: kept in the app's preferences and passed on to
 * Firebase messaging where Firebase is initialized.
 */
public final class FirebaseNewsletterUtil {
   private static final String PREFERENCES = "firebase_newsletter";

   private FirebaseNewsletterUtil() {
   }

   public static void setSubscribed(final Context context, final FirebaseNewsletterTopic topic, final boolean subscribed) {
      context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(topic.getTopic(), subscribed).apply();
      // Without an initialized Firebase app the messaging instance is never requested, but the
      // preference above is still written.
      if (!FirebaseApp.getApps(context).isEmpty()) {
         if (subscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic.getTopic());
         } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopic());
         }
      }
   }

   public static boolean isSubscribed(final Context context, final FirebaseNewsletterTopic topic) {
      return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getBoolean(topic.getTopic(), false);
   }
}
