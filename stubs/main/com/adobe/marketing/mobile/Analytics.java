// Plain stand-in for the analytics SDK (com.adobe.marketing.mobile 1.x, not served): the app
// registers its extensions and sends actions and states; nothing is sent anywhere.
package com.adobe.marketing.mobile;

public final class Analytics {
   private Analytics() {
   }

   public static void registerExtension() {
   }
}
