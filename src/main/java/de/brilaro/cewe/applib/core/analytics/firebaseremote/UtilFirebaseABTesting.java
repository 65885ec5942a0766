/*
 * Builds an analytics event name from the test's constant, logs it, and sends it to Firebase
 * analytics only when Firebase is initialized.
 */
package de.brilaro.cewe.applib.core.analytics.firebaseremote;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.slf4j.LoggerFactory;

/** Reports that a variant of an A/B test led the user to its goal. */
public final class UtilFirebaseABTesting {

   public enum ABTest {
      MINI_BOOK,
      DEFAULT_PHOTOBOOK
   }

   private UtilFirebaseABTesting() {
   }

   public static void sendSuccessEvent(final Context context, final ABTest test) {
      // For example, DEFAULT_PHOTOBOOK becomes "ab_success_default_photobook"; Locale.ROOT keeps
      // the lowering the same whatever the device language.
      final String event = "ab_success_" + test.name().toLowerCase(java.util.Locale.ROOT);
      LoggerFactory.getLogger(UtilFirebaseABTesting.class).info(event);
      if (!FirebaseApp.getApps(context).isEmpty()) {
         FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
      }
   }
}
