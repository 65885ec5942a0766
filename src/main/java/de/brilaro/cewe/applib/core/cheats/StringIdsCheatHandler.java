/*
 * Keeps an on/off flag in private preferences and registers or unregisters itself with
 * ActiveCheatCodeStorage when switched. toggle reads the flag, calls applyCheat or revertCheat,
 * then reads the flag again for its result. Switching off only marks the cheat for removal, so it
 * stays listed until the storage's finish runs.
 */
package de.brilaro.cewe.applib.core.cheats;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;

import org.slf4j.LoggerFactory;

/**
 * Switches between showing the ids of the texts and the texts; the switch is kept in the app's
 * preferences and listed among the active cheats while it is on.
 */
public class StringIdsCheatHandler extends Cheat {
   private static final String CHEAT_CODE = "string.id";
   private static final String PREFERENCES = "cheat_string_ids";
   private static final String KEY_ACTIVE = "active";
   /**
    * One shared instance for callers; the public constructor is still needed because the storage
    * creates cheats again by class.
    */
   private static StringIdsCheatHandler sInstance;

   public StringIdsCheatHandler() {
   }

   public static synchronized StringIdsCheatHandler getRegisteredInstance(final Context context) {
      if (sInstance == null) {
         sInstance = new StringIdsCheatHandler();
      }
      return sInstance;
   }

   /** Switches the cheat over; returns whether it is on now. */
   public synchronized boolean toggle(final Context context) {
      final boolean enable = !isCheatActive(context);
      try {
         if (enable) {
            applyCheat(context);
         } else {
            revertCheat(context);
         }
      } catch (Exception e) {
         LoggerFactory.getLogger(StringIdsCheatHandler.class).error("could not switch the string ids", e);
      }
      // The flag is read again instead of returning enable: setActive runs before the storage
      // call, so if that call throws, the flag already written is what gets reported.
      return isCheatActive(context);
   }

   private void setActive(final Context ctx, final boolean active) {
      ctx.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_ACTIVE, active).apply();
   }

   @Override public synchronized void applyCheat(final Context ctx) throws Exception {
      setActive(ctx, true);
      ActiveCheatCodeStorage.getInstance().addActiveCheat(this);
   }

   @Override public synchronized void revertCheat(final Context ctx) throws Exception {
      setActive(ctx, false);
      // No removal action is passed, since the flag is already off here; finish then only drops
      // the name from the stored list.
      ActiveCheatCodeStorage.getInstance().markActiveCheatForRemoval(this, null);
   }

   @Override public String getCheatCode(final Context ctx) {
      return CHEAT_CODE;
   }

   @Override public boolean isCheatActive(final Context ctx) {
      return ctx.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_ACTIVE, false);
   }

   @Override public int getTitleResource(final Context ctx) {
      return R.string.dev_settings;
   }

   @Override public int getInfoResource(final Context ctx) {
      return R.string.dev_settings;
   }
}
