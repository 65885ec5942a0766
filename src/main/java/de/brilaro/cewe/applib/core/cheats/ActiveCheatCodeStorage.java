package de.brilaro.cewe.applib.core.cheats;

import de.brilaro.android.core.utils.UtilJKVC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cheats that are switched on, kept by class name in the app's persistent key-value store.
 * A cheat that is switched off stays listed until {@link #finish()}, which runs its removal action
 * and forgets it.
 */
public final class ActiveCheatCodeStorage {
   private static final Logger sLogger = LoggerFactory.getLogger(ActiveCheatCodeStorage.class);
   private static final String KEY = "ActiveCheatCodes";
   private static ActiveCheatCodeStorage sInstance;

   private final Map<String, Runnable> mMarkedForRemoval = new LinkedHashMap<>();

   private ActiveCheatCodeStorage() {
   }

   public static synchronized ActiveCheatCodeStorage getInstance() {
      if (sInstance == null) {
         sInstance = new ActiveCheatCodeStorage();
      }
      return sInstance;
   }

   @SuppressWarnings("unchecked")
   private ArrayList<String> loadNames() throws InterruptedException {
      try {
         final Object stored = UtilJKVC.getInstance().loadDataPersistent(KEY, ActiveCheatCodeStorage.class).get();
         return stored instanceof ArrayList ? (ArrayList<String>) stored : new ArrayList<>();
      } catch (ExecutionException e) {
         sLogger.error("could not load the active cheat codes", e);
         return new ArrayList<>();
      }
   }

   private void saveNames(final ArrayList<String> names) throws InterruptedException {
      try {
         UtilJKVC.getInstance().saveDataPersistent(KEY, ActiveCheatCodeStorage.class, names).get();
      } catch (ExecutionException e) {
         sLogger.error("could not save the active cheat codes", e);
      }
   }

   public synchronized void addActiveCheat(final Cheat cheat) throws InterruptedException {
      final String name = cheat.getClass().getName();
      mMarkedForRemoval.remove(name);
      final ArrayList<String> names = loadNames();
      if (!names.contains(name)) {
         names.add(name);
         saveNames(names);
      }
   }

   /** The cheat is forgotten, and onRemoval run, at the next {@link #finish()}. */
   public synchronized void markActiveCheatForRemoval(final Cheat cheat, final Runnable onRemoval) {
      mMarkedForRemoval.put(cheat.getClass().getName(), onRemoval);
   }

   /** The active cheats, those marked for removal included, created again from their classes. */
   public synchronized List<Cheat> loadActiveCheatCodes() {
      final List<Cheat> cheats = new ArrayList<>();
      final List<String> names;
      try {
         names = loadNames();
      } catch (InterruptedException e) {
         // the callers run this on a forked Runnable: an interrupt ends it unchecked
         throw new de.brilaro.core.lang.InterruptedRuntimeException(e);
      }
      for (String name : names) {
         try {
            cheats.add((Cheat) Class.forName(name).getDeclaredConstructor().newInstance());
         } catch (ReflectiveOperationException | ClassCastException e) {
            sLogger.error("cheat {} can not be created", name, e);
         }
      }
      return cheats;
   }

   /** Removes the cheats marked for removal and runs their removal actions. */
   public synchronized void finish() {
      if (mMarkedForRemoval.isEmpty()) {
         return;
      }
      try {
         final ArrayList<String> names = loadNames();
         names.removeAll(mMarkedForRemoval.keySet());
         saveNames(names);
      } catch (InterruptedException e) {
         // run on a forked Runnable (leaving the settings): an interrupt ends it unchecked
         throw new de.brilaro.core.lang.InterruptedRuntimeException(e);
      }
      for (Runnable onRemoval : mMarkedForRemoval.values()) {
         if (onRemoval != null) {
            onRemoval.run();
         }
      }
      mMarkedForRemoval.clear();
   }
}
