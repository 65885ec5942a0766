// Plain stand-in for the analytics SDK (com.adobe.marketing.mobile 1.x, not served): the app
// registers its extensions and sends actions and states; nothing is sent anywhere.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.Map;

public final class MobileCore {
   private static Application sApplication;

   private MobileCore() {
   }

   public static void setApplication(final Application application) {
      sApplication = application;
   }

   public static Application getApplication() {
      return sApplication;
   }

   public static void setLogLevel(final LoggingMode mode) {
   }

   public static void start(final AdobeCallback<?> callback) {
      if (callback != null) {
         callback.call(null);
      }
   }

   public static void configureWithAppID(final String appId) {
   }

   public static void trackAction(final String action, final Map<String, String> contextData) {
   }

   public static void trackState(final String state, final Map<String, String> contextData) {
   }

   public static void lifecycleStart(final Map<String, String> additionalContextData) {
   }

   public static void lifecyclePause() {
   }
}
