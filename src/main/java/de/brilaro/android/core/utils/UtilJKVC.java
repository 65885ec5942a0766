/*
 * Stores and reads objects per name in key-value sessions, either in memory or on disk in a
 * directory below the work directory given to init(). init() must run before getInstance(). Save,
 * load and remove each take a per-name lock on the calling thread, then hand the session work to
 * GCD.submit as a job named by operation and keyspace. The job releases the lock when it finishes,
 * so operations on the same name run one after another. Keyspaces are class names, and the public
 * helpers pick the transient or persistent store.
 */
package de.brilaro.android.core.utils;

import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.jkvc.Entry;
import de.brilaro.jkvc.Result;
import de.brilaro.jkvc.Session;
import de.brilaro.jkvc.SessionManager;
import de.brilaro.jkvc.disklru2.DiskSessionProviderBuilder;
import de.brilaro.jkvc.mem.MemSessionProviderBuilder;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class UtilJKVC {

    /**
     * Set by init(); a second init() call replaces it.
     */
    private static UtilJKVC sInstance;
    /**
     * Names with an operation in flight, keyed by name alone regardless of keyspace. Its own
     * monitor guards it and also serves for wait/notifyAll.
     */
    private final Set<String> mLockedKeys = new TreeSet<>();
    private File mFilesDir;

    private UtilJKVC(File filesDir) {
        mFilesDir = filesDir;
    }

    public static UtilJKVC getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("call init() first!");
        }
        return sInstance;
    }

    public static void init(File workDirectory) {
        sInstance = new UtilJKVC(workDirectory);
    }

    public Session getStoragePersistent(String name) {
        // Prefixes keep disk and memory providers for one keyspace apart: keyspace a.B registers
        // p_a.B here and t_a.B in getStorageTransient.
        name = "p_" + name;
        // A provider is registered only the first time a name is seen; later calls just open a new
        // session on it.
        if (!SessionManager.hasSessionProvider(name)) {

            // Every persistent keyspace is registered on this same directory.
            File dir = new File(mFilesDir, "uictrl");
            dir.mkdirs();

            // mkdirs() also returns false when the directory already exists, so success is judged
            // by exists() instead.
            if (!dir.exists()) {
                throw new InternalError("failed to access " + dir);
            }

            new DiskSessionProviderBuilder().setDirectory(dir).register(name);
        }
        return SessionManager.createSession(name);
    }

    public Session getStorageTransient(String name) {
        name = "t_" + name;
        if (!SessionManager.hasSessionProvider(name)) {
            new MemSessionProviderBuilder().register(name);
        }

        return SessionManager.createSession(name);
    }

    private void lockKey(String key) throws InterruptedException {
        synchronized (mLockedKeys) {
            // Waits in a loop because notifyAll wakes every waiter, and another thread may take
            // the key first.
            while (mLockedKeys.contains(key)) {
                mLockedKeys.wait();
            }
            mLockedKeys.add(key);
        }
    }

    private void unlockKey(String key) {
        synchronized (mLockedKeys) {
            mLockedKeys.remove(key);
            // notifyAll rather than notify, because waiters may be blocked on different keys.
            mLockedKeys.notifyAll();
        }
    }

    public ListenableFuture<Void> saveData(final String name, final String keyspace, final Object data, final boolean transientStorage) {
        try {
            // Blocks the caller until no other save, load or remove holds this name in any
            // keyspace.
            lockKey(name);
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException();
        }

        try {
            return GCD.submit("saveData_" + keyspace, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        Session session;
                        if (transientStorage) {
                            session = getStorageTransient(keyspace);
                        } else {
                            session = getStoragePersistent(keyspace);
                        }
                        try {
                            Entry entry = new Entry();
                            // The object is stored in the single field value of an Entry; loadData
                            // reads the same field back.
                            entry.setObject("value", data);
                            session.put(name, entry);
                        } finally {
                            session.close();
                        }
                    } finally {
                        // The lock is released inside the job, after the session is closed, not
                        // when submit returns.
                        unlockKey(name);
                    }
                    return null;
                }
            });
        } catch (Throwable t) {
            // If submission itself fails, the job never runs. The lock is released here, or every
            // later call on this name would block.
            unlockKey(name);
            throw t;
        }
    }

    public ListenableFuture<Object> loadData(final String name, final String keyspace, final boolean transientStorage) {
        try {
            lockKey(name);
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException();
        }

        try {
            return GCD.submit("loadData_" + keyspace, () -> {
                    try {
                        Session session;
                        if (transientStorage) {
                            session = getStorageTransient(keyspace);
                        } else {
                            session = getStoragePersistent(keyspace);
                        }
                        try {
                            Result result = session.get(name);
                            // An absent name completes the future with null.
                            if (result == null) {
                                return null;
                            } else {
                                return result.getObject("value");
                            }
                        } finally {
                            session.close();
                        }
                    } finally {
                        unlockKey(name);
                    }
            });
        } catch (Throwable t) {
            unlockKey(name);
            throw t;
        }
    }

    public ListenableFuture<Void> removeData(final String name, final String keyspace, final boolean transientStorage) {
        try {
            lockKey(name);
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException();
        }

        try {
            return GCD.submit("removeData_" + keyspace, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        Session session;
                        if (transientStorage) {
                            session = getStorageTransient(keyspace);
                        } else {
                            session = getStoragePersistent(keyspace);
                        }
                        try {
                            session.remove(name);
                        } finally {
                            session.close();
                        }
                    } finally {
                        unlockKey(name);
                    }
                    return null;
                }
            });
        } catch (Throwable t) {
            unlockKey(name);
            throw t;
        }
    }

    public ListenableFuture<Void> saveDataTransient(String name, AbsUserInterfaceState<?> state, Object data) {
        // The keyspace is the runtime class of the state, so all states of one class share
        // entries.
        return saveData(name, state.getClass().getName(), data, true);
    }

    public ListenableFuture<Void> saveDataTransient(String name, Class<?> clazz, Object data) {
        return saveData(name, clazz.getName(), data, true);
    }

    public ListenableFuture<Object> loadDataTransient(String name, AbsUserInterfaceState<?> state) {
        return loadData(name, state.getClass().getName(), true);
    }

    public ListenableFuture<Object> loadDataTransient(String name, Class<?> clazz) {
        return loadData(name, clazz.getName(), true);
    }

    public ListenableFuture<Void> removeDataTransient(String name, Class<?> clazz) {
        return removeData(name, clazz.getName(), true);
    }

    public ListenableFuture<Void> saveDataPersistent(String name, Class<?> clazz, Object data) {
        return saveData(name, clazz.getName(), data, false);
    }

    public ListenableFuture<Object> loadDataPersistent(String name, Class<?> clazz) {
        return loadData(name, clazz.getName(), false);
    }
}
