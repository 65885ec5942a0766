package de.brilaro.cewe.applib.core.scheduler;

import android.app.Application;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.ResourcesWizCompacter;
import de.brilaro.core.concurrent.Forked;

/** Runs the app's housekeeping in the background. */
public final class Scheduler {
   private Scheduler() {
   }

   /** Compacts the resource repository in the background (see {@link ResourcesWizCompacter}). */
   public static void scheduleCompaction(final Application application) {
      Forked.forkRun(() -> ResourcesWizCompacter.compact((AbsApplicationCewe) application));
   }
}
