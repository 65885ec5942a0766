/*
 * Gives the source manager its Android context, an auth cache built on the application context,
 * and a way to run work on the main thread.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.ContextProvider;

public class AuthContextProvider implements ContextProvider {
   private final Context context;

   public AuthContextProvider(Context context) {
      this.context = context;
   }

   @Override
   public AuthCacheProvider.AuthCache getAuthCache() {
      // Builds a new adapter on each call. It is bound to the application context, not to the
      // context passed in.
      return de.brilaro.cewe.applib.core.utils.AuthCache.createAuthCache(context.getApplicationContext());
   }

   @Override
   public Context getContext() {
      return context;
   }

   @Override
   public void post(Runnable run) {
      // The runnable is queued to run later on the main thread, not run at once.
      main.runLater(run);
   }
}
