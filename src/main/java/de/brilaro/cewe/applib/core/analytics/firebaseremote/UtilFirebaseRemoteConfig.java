package de.brilaro.cewe.applib.core.analytics.firebaseremote;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import org.slf4j.LoggerFactory;

/**
 * The remote configuration of the app: the values last fetched are kept in the app's preferences
 * and read from there; a setting that was never fetched has its default. The remote config
 * service's client is not part of this build, so a fetch keeps the stored values.
 */
public final class UtilFirebaseRemoteConfig {
   private static final String PREFERENCES = "firebase_remote_config";

   private UtilFirebaseRemoteConfig() {
   }

   private static SharedPreferences preferences(final Context context) {
      return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
   }

   public static void fetchRemoteConfig(final Context context) {
      if (FirebaseApp.getApps(context).isEmpty()) {
         LoggerFactory.getLogger(UtilFirebaseRemoteConfig.class).info("Firebase is not initialized: remote config not fetched");
         return;
      }
      LoggerFactory.getLogger(UtilFirebaseRemoteConfig.class).info("no remote config client in this build: stored values kept");
   }

   public static String getValue(final Context context, final RemoteSetting setting) {
      return preferences(context).getString(setting.getKey(), setting.getDefaultValue());
   }

   public static boolean isSetting(final Context context, final RemoteSetting setting, final RemoteValue value) {
      return value.getValue().equalsIgnoreCase(getValue(context, setting));
   }

   /** Forgets the stored values, so every setting has its default again. */
   public static void removeStoredDefaults(final Context context) {
      preferences(context).edit().clear().apply();
   }
}
