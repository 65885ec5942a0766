package de.brilaro.cewe.applib.core.modules;

import com.brilaro.wiz.Repack;
import com.brilaro.wiz.Wiz;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.services.ServiceContainer;
import std.services.Services;

/**
 * Compacts the resource repository (its pack files joined into one) once the setup is done, and
 * then provides {@link ResourcesWizCompactingDone}, for which the start screen waits. A failed
 * compaction leaves the repository as it is and is reported as done all the same.
 */
public final class ResourcesWizCompacter {
   private static final Logger sLogger = LoggerFactory.getLogger(ResourcesWizCompacter.class);
   private static ServiceContainer.DeclaredModule sDone;

   /** The service that says the resource repository is compacted. */
   public static final class ResourcesWizCompactingDone {
   }

   private ResourcesWizCompacter() {
   }

   public static void compact(final AbsApplicationCewe app) {
      try {
         final de.brilaro.cewe.resources.module.CWMResources resources =
               app.getCEWEModuleManager().getModule(de.brilaro.cewe.resources.module.CWMResources.class);
         final Wiz wiz = resources.getFactory().getResources().getWiz();
         final long start = System.currentTimeMillis();
         wiz.repack(Repack.toSingleFile());
         sLogger.info("resources compacted in {} ms", System.currentTimeMillis() - start);
      } catch (Exception e) {
         sLogger.error("failed to compact the resources", e);
      }
      synchronized (ResourcesWizCompacter.class) {
         if (sDone == null) {
            sDone = Services.provide(app, new ResourcesWizCompactingDone());
            sDone.start();
         }
      }
   }
}
