package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.os.SystemClock;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CWModuleProgress;
import de.brilaro.core.app.AbsModuleManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The progress of the app's start: the share of start-up modules that are done, with the
 * services that count as modules of the start (see {@link #setFakeModuleState}), reported on the
 * main thread to the waiting screen. An operation (a start, or a first start that deploys the
 * resources) is timed from {@link #startOperation} to {@link #stopOperation}.
 */
public final class SetupProgress {
   private static final Logger sLogger = LoggerFactory.getLogger(SetupProgress.class);

   public enum SetupKind {
      START,
      FIRST_START
   }

   public interface ProgressCallback {
      void setupProgress(float progress);
   }

   private static final Map<String, AbsModuleManager.ModuleState> sFakeModules = new LinkedHashMap<>();
   private static CWModuleManager sModuleManager;
   private static ProgressCallback sCallback;
   private static SetupKind sSetupKind = SetupKind.START;
   private static int sModulesFinished;
   private static int sModulesTotal;
   private static long sOperationStart = -1;

   private static final de.brilaro.core.lang.ProgressCallback<CWModuleProgress> sModuleListener =
         new de.brilaro.core.lang.ProgressCallback<CWModuleProgress>() {
            private volatile boolean mInterrupted;

            @Override public void notifyProgress(final CWModuleProgress progress) {
               synchronized (SetupProgress.class) {
                  sModulesFinished = progress.getModulesFinished().size();
                  sModulesTotal = sModulesFinished + progress.getModulesInProgress().size();
               }
               report();
            }

            @Override public void interrupt() {
               mInterrupted = true;
            }

            @Override public boolean isInterrupted() {
               return mInterrupted;
            }
         };

   private SetupProgress() {
   }

   public static synchronized void setModuleManager(final CWModuleManager moduleManager) {
      if (sModuleManager != null) {
         sModuleManager.unregisterProgressCallback(sModuleListener);
      }
      sModuleManager = moduleManager;
      sModulesFinished = 0;
      sModulesTotal = 0;
      if (moduleManager != null) {
         moduleManager.registerProgressCallback(sModuleListener);
      }
   }

   public static synchronized void setSetupKind(final SetupKind kind) {
      sSetupKind = kind;
   }

   /**
    * Starts timing an operation of the current kind.
    *
    * @param keepRunning true keeps the start time of an operation that is already running
    */
   public static synchronized void startOperation(final boolean keepRunning) {
      if (keepRunning && sOperationStart >= 0) {
         return;
      }
      sOperationStart = SystemClock.elapsedRealtime();
      sLogger.info("setup operation {} started", sSetupKind);
   }

   public static synchronized void stopOperation() {
      if (sOperationStart >= 0) {
         sLogger.info("setup operation {} took {} ms", sSetupKind, SystemClock.elapsedRealtime() - sOperationStart);
      }
      sOperationStart = -1;
   }

   public static void setSetupProgressCallback(final ProgressCallback callback) {
      synchronized (SetupProgress.class) {
         sCallback = callback;
      }
      if (callback != null) {
         report();
      }
   }

   /** A service that the start waits for, counted as one more module in the progress. */
   public static void setFakeModuleState(final String name, final AbsModuleManager.ModuleState state) {
      synchronized (SetupProgress.class) {
         sFakeModules.put(name, state);
      }
      report();
   }

   /** The share of the start that is done, from 0 to 1. */
   public static synchronized float getProgress() {
      int done = sModulesFinished;
      for (AbsModuleManager.ModuleState state : sFakeModules.values()) {
         if (state == AbsModuleManager.ModuleState.STARTED || state == AbsModuleManager.ModuleState.RESUMED) {
            done++;
         }
      }
      final int total = sModulesTotal + sFakeModules.size();
      return total == 0 ? 0f : (float) done / total;
   }

   private static void report() {
      main.runLater(() -> {
         final ProgressCallback callback;
         synchronized (SetupProgress.class) {
            callback = sCallback;
         }
         if (callback != null) {
            callback.setupProgress(getProgress());
         }
      });
   }
}
