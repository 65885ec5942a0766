/*
 * Tracks a fixed set of CWModule instances through initialization. Each module gets an unset
 * future at construction, and setInitComplete completes it at once. setInitComplete then posts the
 * bookkeeping: it bumps the finished count, moves the module from the in-progress list to the
 * complete list and sends a CWModuleProgress to every registered callback. The counter and both
 * lists are changed only inside posted runnables. Failures are logged and rethrown as
 * ModuleException from posted work, and recreateModule reruns a module's creation the same way.
 */
package de.brilaro.cewe.app;

import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.app.IModule;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.lang.ProgressCallback;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.slf4j.LoggerFactory;

public class CWModuleManager extends AbsModuleManager<CWModule>
{
    private final ExecutorService                              mExecutor;
    private List<ProgressCallback<CWModuleProgress>>           mProgressCallbacks;
    private int                                                mTotalModules;
    private int                                                mCurrentFinished;
    private List<CWModule>                                     mModulesInProgress;
    private List<CWModule>                                     mModulesComplete;
    /**
     * Keyed by reference, not by equals: only the exact instances passed to the constructor find
     * their future, and any other module gets null.
     */
    private Map<CWModule, SettableFuture<CWModule>>            mModuleFutures;

    public CWModuleManager(ExecutorService mExecutor, List<CWModule> modules)
    {
        super(modules);
        this.mExecutor = mExecutor;
        // Fixed denominator for progress: with 4 modules and 3 finished, notifyProgress reports
        // 3/4 = 0.75.
        this.mTotalModules = modules.size();
        this.mProgressCallbacks = new CopyOnWriteArrayList<>();
        // Copied so that removals on completion never touch the caller's list.
        this.mModulesInProgress = new ArrayList<>(modules);
        this.mModulesComplete = new ArrayList<>();
        this.mModuleFutures = new IdentityHashMap<>();
        for (CWModule module : modules)
        {
            mModuleFutures.put(module, SettableFuture.<CWModule> create());
        }
    }

    public void start()
    {
        startModuleCreation();
    }

    public void destroy()
    {
        for (CWModule module : getModules())
        {
            module.onModuleDestroy(this);
        }
    }


    public void registerProgressCallback(ProgressCallback<CWModuleProgress> callback)
    {
        // Removing first keeps each callback (by equals) in the list at most once, so registering
        // it again cannot cause duplicate notifications.
        unregisterProgressCallback(callback);
        mProgressCallbacks.add(callback);
    }

    public void unregisterProgressCallback(ProgressCallback<CWModuleProgress> callback)
    {
        mProgressCallbacks.remove(callback);
    }


    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis)
    {
        return HandlerFactory.getInstance().getDefaultHandler().postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable runnable)
    {
        HandlerFactory.getInstance().getDefaultHandler().removeCallbacks(runnable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setInitComplete(final CWModule module)
    {
        super.setInitComplete(module);
        // The future completes before the posted bookkeeping runs, so waiters on accessModule can
        // resume before progress callbacks see this module.
        mModuleFutures.get(module).set(module);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                mCurrentFinished++;
                mModulesComplete.add(module);
                mModulesInProgress.remove(module);
                notifyProgress();
            }
        });

    }

    @SuppressWarnings("unchecked")
    public ListenableFuture<CWModule> accessModule(String moduleId)
    {
        CWModule module = getPendingModule(moduleId);
        // The future is shared per module instance, so every caller asking for the same id waits
        // on the one completion made in setInitComplete.
        return mModuleFutures.get(module);
    }

    public <E> ListenableFuture<E> executeBackground(String tag, Callable<E> runnable)
    {
        return GCD.submit(tag, runnable);
    }

    private void notifyProgress()
    {
        // The live lists are passed, not copies, so a progress object that was already delivered
        // sees later completions in its lists.
        CWModuleProgress progress = new CWModuleProgress((float) mCurrentFinished / (float) mTotalModules, mModulesInProgress, mModulesComplete);
        for (ProgressCallback<CWModuleProgress> callback : mProgressCallbacks)
        {
            callback.notifyProgress(progress);
        }
    }

    void moduleFailed(final IModule<CWModuleManager> module, final Throwable t)
    {
        LoggerFactory.getLogger(getClass()).error("module failed", module.getId());
        LoggerFactory.getLogger(getClass()).error("module failed", t);
        handleModuleFailure(module, t);
    }

    protected void handleModuleFailure(final IModule<CWModuleManager> module, final Throwable t)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Thrown inside the posted runnable, so the exception surfaces wherever posted
                // work runs, not in the caller of moduleFailed.
                throw new ModuleException(t);
            }
        });
    }

    protected void recreateModule(final IModule<CWModuleManager> module)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Creation is rerun later with this manager, not synchronously inside
                // recreateModule.
                module.onModuleCreate(CWModuleManager.this);
            }
        });
    }

    ExecutorService getExecutorService()
    {
        return mExecutor;
    }

    /**
     * Unchecked wrapper for a module failure, used by handleModuleFailure to carry the original
     * cause.
     */
    public static class ModuleException extends RuntimeException
    {
        private static final long serialVersionUID = -7058548494643079098L;

        public ModuleException()
        {
        }

        public ModuleException(Throwable t)
        {
            super(t);
        }

    }

}
