/*
 * Base class for modules run by a CWModuleManager. onModuleCreate hands the subclass's
 * cwModuleCreate to the manager's executor and reports an asynchronous lifecycle. The task reports
 * success through setInitComplete, or any throwable through moduleFailed. Destroy runs
 * cwModuleDestroy directly on the calling thread. Priority is 0, and the ready and reset hooks do
 * nothing.
 */
package de.brilaro.cewe.app;

import de.brilaro.core.app.IModule;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.app.ModuleLifecycle;
import de.brilaro.core.collections.Collections;

import java.util.List;

public abstract class CWModule implements IModule<CWModuleManager> {
   private final String                 mId;
   private final List<ModuleDependency> mDependencies;

   public CWModule(String id, ModuleDependency... dependencies) {
        mId = id;
        // Varargs become the list returned by getDependencies.
        mDependencies = Collections.asList(dependencies);
    }

   @Override
   public ModuleLifecycle onModuleCreate(final CWModuleManager moduleManager) {
      moduleManager.getExecutorService().execute(new Runnable() {
         @Override
         public void run() {
            try {
               cwModuleCreate(moduleManager);
               // Reached only if cwModuleCreate returns normally, so completion is never reported
               // for a failed create.
               moduleManager.setInitComplete(CWModule.this);
            } catch (Throwable t) {
               moduleManager.moduleFailed(CWModule.this, t);
            }
         }
      });
      // Returns at once; completion arrives later from the executor task.
      return ModuleLifecycle.ASYNCHRONOUS;
   }

   public void onModuleDestroy(CWModuleManager moduleManager) {
      cwModuleDestroy(moduleManager);
   }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public List<ModuleDependency> getDependencies() {
        return mDependencies;
    }

    protected abstract void cwModuleCreate(CWModuleManager moduleManager) throws CriticalModuleException;

    protected abstract void cwModuleDestroy(CWModuleManager moduleManager);

   @Override
   public int getPriority() {
      return 0;
   }

    @Override
    public void onModuleReady(CWModuleManager moduleManager) {

    }

    @Override
    public void reset(CWModuleManager moduleManager) {

    }
}
