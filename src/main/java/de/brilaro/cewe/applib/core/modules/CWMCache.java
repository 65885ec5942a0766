/*
 * Keeps three disk-backed jkvc session providers registered under fixed aliases, each in its own
 * subdirectory of the configured cache directory. On module creation it attaches a corruption
 * listener to the optional ServiceCacheObserver and calls fixRuntimeDeletedCache, which registers
 * the providers again whenever the global bitmap alias is no longer known to SessionManager. When
 * the observer reports a corrupted cache, the listener shuts down the managed providers and
 * rebuilds them with their directories erased first. clearCache empties the sessions, and
 * destruction stops the file observer and detaches the listener.
 */
package de.brilaro.cewe.applib.core.modules;

import android.os.FileObserver;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.io.UtilFile;
import de.brilaro.jkvc.Session;
import de.brilaro.jkvc.SessionManager;
import de.brilaro.jkvc.disklru2.DiskSessionProviderBuilder;

import java.io.File;

import org.slf4j.LoggerFactory;

public class CWMCache extends CWModule {

    public static final String ID = CWMCache.class.getName();
    private static final String CACHE_VERSION = "1";
    public final static String CACHE_GLOBALBITMAP_ALIAS = "globalbitmapcache";
    public final static String CACHE_RENDERENGINE_ALIAS = "renderengine";
    public final static String CACHE_ALIAS_PersistentCacheElements = "PersistentCacheElements";
    public final static boolean PERSISTENT_CACHE_ELEMENTS_ENABLED = true;


    /**
     * A list of jkvc aliases which is maintained by the cache manager
     */
    private static final String[] MANAGED_JKVCSESSIONS = new String[]
            {CACHE_GLOBALBITMAP_ALIAS, CACHE_RENDERENGINE_ALIAS, CACHE_ALIAS_PersistentCacheElements};


    private FileObserver mObserver;
    private ServiceCacheObserver mCacheObserver;
    private ServiceCacheObserver.CacheListener mCacheListener;

    public CWMCache(ServiceCacheObserver cacheObserver, ModuleDependency... deps) {
        super(ID, deps);

        mCacheObserver = cacheObserver;


        // The listener is created only in cwModuleCreate, so destroying the module before creation
        // finds it null and detaches nothing.
        mCacheListener = null;
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager cwModuleManager)
    {
        if (mObserver != null) {
            mObserver.stopWatching();
        }
    }


    @Override
    public void onModuleDestroy(CWModuleManager m) {
        super.onModuleDestroy(m);
        // Detaches the listener before mCacheObserver is cleared, because removing it needs the
        // observer reference.
        unregisterCacheListener();
        mCacheObserver = null;
    }



    private void unregisterCacheListener() {
        if (mCacheListener != null) {
            if (mCacheObserver != null) {
                mCacheObserver.removeListener(mCacheListener);
            }
            mCacheListener = null;
        }
    }

    private ServiceCacheObserver.CacheListener createCacheListener(final File cacheRoot) {

        // Drops any previous listener first so that a second create does not leave two listeners
        // attached to the observer.
        unregisterCacheListener();

        mCacheListener = new ServiceCacheObserver.CacheListener() {

            @Override
            public void onCacheCorrupted(File path) {

                // shut down all managed jkvc providers before recreating them
                for (String name : SessionManager.getProviders().keySet()) {

                    // ignore any arbitrary cache
                    if (!isManaged(name)) {
                        LoggerFactory.getLogger(getClass()).warn("...ignoring jkvc {}", name);
                        continue;
                    }


                    try {
                        // A failed shutdown is only logged, so the loop still tries the remaining
                        // managed providers.
                        SessionManager.shutdown(name);
                    } catch (Exception e) {
                        LoggerFactory.getLogger(getClass()).warn("failed to close", e);
                    }
                }


                // Passes cleanRecreate as true, so the three cache directories are deleted before
                // their providers are registered again.
                fixRuntimeDeletedCache(cacheRoot, true);

            }
        };
        return mCacheListener;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager cwModuleManager) throws CriticalModuleException {
        // The cache root comes from CWMConfiguration, so that module must already be available
        // when this module is created.
        File cacheRoot = cwModuleManager.getModule(CWMConfiguration.class).getPhotoworldConfiguration().getCacheDir();


        if (mCacheObserver != null) {
            mCacheObserver.addListener(createCacheListener(cacheRoot));
        }

        // Called with cleanRecreate false at startup, so any data already in the cache directories
        // is kept.
        fixRuntimeDeletedCache(cacheRoot, false);


    }


    static private boolean isManaged(String alias) {
        for (String itr : MANAGED_JKVCSESSIONS) {
            // Comparison is done on the constant, so a null alias simply yields false.
            if (itr.equals(alias)) {
                return true;
            }
        }
        return false;
    }


    /**
     * This method asserts that our jkvc caches are initialized correctly. If for some runtime
     * reason some things goes wrong, like by external file deletion, everything will blow up
     * when the next cache tries to create a session (and it does not(!) even self repair somehow)
     *
     * @param cacheRoot     the base directory
     * @param cleanRecreate if true, erase underlying file system hard
     */
    private void fixRuntimeDeletedCache(File cacheRoot, boolean cleanRecreate) {

        // Only the global bitmap alias is checked: if it is still registered, the method returns
        // early and the other two providers are not touched either.
        if (SessionManager.hasSessionProvider(CACHE_GLOBALBITMAP_ALIAS)) {
            // still alive
            return;
        }

        File globalBitmapCacheDir = new File(cacheRoot, CACHE_GLOBALBITMAP_ALIAS);


        // the cache path may exist as a file instead of a directory
        if (globalBitmapCacheDir.isFile()) {
            globalBitmapCacheDir.delete(); // ignore result, but if this fails, we have a serious problem anyway
        }

        if (cleanRecreate) {
            UtilFile.deleteRecursive(globalBitmapCacheDir);
        }

        //implicit: make sure, it exists, also after clean
        globalBitmapCacheDir.mkdirs();
        // Each provider gets a capacity value of 1024 * 1024 * 128, that is 134217728.
        new DiskSessionProviderBuilder().setDirectory(
                globalBitmapCacheDir).setCapacity(1024 * 1024 * 128).register(CACHE_GLOBALBITMAP_ALIAS);


        File cacheRenderEngineDir = new File(cacheRoot, CACHE_RENDERENGINE_ALIAS);
        if (cleanRecreate) {
            UtilFile.deleteRecursive(cacheRenderEngineDir);
        }

        new DiskSessionProviderBuilder().setDirectory(
                cacheRenderEngineDir).setCapacity(1024 * 1024 * 128).register(CACHE_RENDERENGINE_ALIAS);





        // The constant is true, so the third provider is always registered and cleared alongside
        // the other two.
        if (PERSISTENT_CACHE_ELEMENTS_ENABLED) {
            File cacheAlias_PersistentCacheDir = new File(cacheRoot, CACHE_ALIAS_PersistentCacheElements);
            if (cleanRecreate) {
                UtilFile.deleteRecursive(cacheAlias_PersistentCacheDir);
            }
            new DiskSessionProviderBuilder().setDirectory(
                    cacheAlias_PersistentCacheDir).setCapacity(1024 * 1024 * 128).register(
                    CACHE_ALIAS_PersistentCacheElements);
        }
    }

    public void clearCache(){
        clear(CACHE_RENDERENGINE_ALIAS);
        clear(CACHE_GLOBALBITMAP_ALIAS);

        if (PERSISTENT_CACHE_ELEMENTS_ENABLED) {
            clear(CACHE_ALIAS_PersistentCacheElements);
        }
    }

    private void clear(String alias) {


        // An alias with no provider, for example before cwModuleCreate has run, is skipped
        // silently.
        if (!SessionManager.hasSessionProvider(alias)) {
            return;
        }

        try {

            Session s = SessionManager.getSessionProvider(alias).createSession();
            // The finally block closes the session even when removeAll throws; the outer catch
            // only logs, so clearCache goes on with the next alias.
            try {
                s.removeAll();
            } finally {
                s.close();
            }

        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("failed to clear", e);
        }
    }

}
