/*
 * Keeps one root property object per key and type, loading it from a JSON file in the storage
 * directory or auto-implementing a fresh one. An interceptor on every writable property of a root
 * marks it modified, and sync writes the modified roots back to their files. get, sync and
 * property assignments are restricted to the thread that constructed the registry. execute and
 * flush schedule work on the queue executor as tasks.
 */
package de.brilaro.property;

import de.brilaro.core.json.JSONObject;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Panic;
import std.Result;
import std.Strings;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.ExecutorService;
import std.concurrent.Task;

/**
 * A registry which keeps property objects per key and type, stores modified ones as files in a directory
 * and only allows access from the thread which created it.
 */
public class PropertiesRegistry implements Destroyable {
    /**
     * get handles only THREAD; any other value panics.
     */
    public enum Ownership {
        THREAD, DETACHED_COPY
    }

    /**
     * Non-static inner class, so instances are created through a registry object.
     */
    public class TransactionException extends Exception {
    }

    /**
     * Throwing TransactionException from run makes execute restore its snapshot and return a
     * failed result.
     */
    public interface RegistryTransaction {
        <R> R run() throws TransactionException;
    }

    /**
     * One per cached root; it intercepts every writable property of that root, including nested
     * ones, and carries what save needs to write it.
     */
    private class PropertyHandler implements PropertyInterceptor {
        private boolean modified;
        private final Object rootInstance;
        private final Class<?> rootType;
        private final String key;

        public PropertyHandler(String key, Class<?> rootType, Object rootInstance) {
            this.rootInstance = rootInstance;
            this.rootType = rootType;
            this.key = key;
        }

        @Override
        public InterceptionResult onAssign(PropertyWrite property, Object oldValue, Object newValue) {
            // Assignments from a foreign thread panic before the value is accepted or the root is
            // marked modified.
            checkThread();
            modified = true;
            return InterceptionResult.accept(newValue);
        }

        /**
         * Writes the root's toString output; modified is cleared only after the write succeeds, so
         * a failed save is retried by the next sync.
         */
        private void save() throws IOException {
            String key = getKey(this.key, rootType);
            Strings.writeUTF(new File(dir, key), rootInstance.toString());
            modified = false;
        }
    }

    private File dir;

    /**
     * Keyed by the file name from getKey, so a key and type pair always maps to one shared root
     * instance.
     */
    private final Map<String, PropertyHandler> cache;
    private final Executor queue;
    /**
     * The thread which created the registry and is the only one allowed to access it.
     */
    private Thread queueThread;
    /**
     * True if the queue was created by this registry and must be shut down on destroy.
     */
    private boolean queueOwner;

    /**
     * With a null queue the registry creates its own single-thread pool and owns it; otherwise the
     * caller keeps ownership.
     */
    private PropertiesRegistry(File dir, Executor queue) {
        if (queue == null) {
            this.queue = Exec.newFixedThreadPool(1, "PropertiesRegistry", 1);
        } else {
            this.queue = queue;
        }
        this.queueOwner = queue == null;

        this.dir = dir;
        cache = new HashMap<>();
        try {
            // A failed mkdirs is only logged, and saves into the directory will later fail and be
            // logged too.
            Files.mkdirs(this.dir);
        } catch (Files.AccessDeniedException e) {
            LoggerFactory.getLogger(getClass()).warn("failed to create registry storage, registry will never save properties: ", e);
        }

        // The constructing thread becomes the only thread allowed in checkThread.
        this.queueThread = Thread.currentThread();
    }

    @Override
    public void destroy() {
        // A queue passed in by the caller, like the one from open, is left running.
        if (queueOwner) {
            if (queue instanceof ExecutorService) {
                ((ExecutorService) queue).shutdown();
            }
        }
    }

    /**
     * Opens the registry to use the given directory as persistent store.
     */
    public static PropertiesRegistry open(File dir) {
        // Uses the main executor passed in, so destroy does not shut the queue down.
        return new PropertiesRegistry(dir, Exec.inMain());
    }

    public <T> T get(Ownership ownership, String key, Class<T> clazz) {
        switch (ownership) {
            case THREAD:
                checkThread();

                // E.g. key "main" and type com.example.Settings give "main_com.example.Settings"
                // as file name and cache key.
                String fileName = getKey(key, clazz);
                PropertyHandler handler = cache.get(fileName);
                if (handler == null) {
                    Object value = null;
                    File file = new File(dir, fileName);
                    if (file.exists()) {
                        try {
                            value = Properties.readJson(clazz, new JSONObject(Strings.readUTF(file)));
                        } catch (Exception e) {
                            // A corrupt or unreadable file is logged and replaced by a fresh
                            // auto-implemented instance.
                            LoggerFactory.getLogger(getClass()).error("failed to parse existing file {}: {}", file, e);
                        }
                    }

                    // Handlers are created only once per file name, so later calls return the same
                    // instance without reading the file again.
                    handler = createHandler(key, clazz, value == null ? Properties.autoImplement(clazz) : value);
                    cache.put(fileName, handler);
                }

                return (T) handler.rootInstance;
            default:
                throw new Panic("not implemented: " + ownership);
        }
    }

    /**
     * Walks the root's PropertySet, including nested sets, and hooks the handler into each
     * property that accepts writes; read-only properties are left alone.
     */
    private PropertyHandler createHandler(String key, Class<?> clazz, Object instance) {
        PropertyHandler handler = new PropertyHandler(key, clazz, instance);
        PropertySet set = PropertySet.create(instance);
        set.each(p -> {
            if (p instanceof PropertyWrite) {
                PropertyWrite pw = (PropertyWrite) p;
                pw.addInterceptor(handler);
            }
            return Boolean.TRUE;
        });

        return handler;
    }

    private void checkThread() {
        if (Thread.currentThread() != queueThread) {
            throw new Panic("cannot get ownership of an object which is not used in " + queueThread + ". Calling thread is " + Thread.currentThread());
        }
    }

    private String getKey(String key, Class<?> clazz) {
        return key + "_" + clazz.getName();
    }

    public <T> T get(Ownership ownership, Class<T> clazz) {
        // An empty key gives a file name that starts with "_" followed by the class name.
        return get(ownership, "", clazz);
    }

    public <R> Task<R> execute(RegistryTransaction transaction) {
        // Exceptions other than TransactionException are not caught here and leave the task
        // without this result.
        return Task.create(queue, () -> {
            try {
                createSnapshot();
                disableAndCaptureEvents();
                Object res = transaction.run();
                enableAndReplayEvents();

                return Result.ok((R) res);
            } catch (TransactionException e) {
                restoreSnapshot();

                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
            }
        });
    }

    private void createSnapshot() {
    }

    private void disableAndCaptureEvents() {
    }

    private void restoreSnapshot() {
    }

    private void enableAndReplayEvents() {
    }

    /**
     * Creates a task on the queue which syncs all modified instances.
     */
    public void flush() {
        // The returned task is not kept, so callers cannot wait for the save to finish.
        Task.create(queue, () -> {
            sync();

            return Result.none();
        });
    }

    /**
     * Synchronizes the internal properties and dumps them into the associated file.
     */
    public void sync() {
        // Each handler is saved separately; an IOException is logged and the loop continues with
        // the next one.
        checkThread();
        for (PropertyHandler handler : cache.values()) {
            if (handler.modified) {
                try {
                    handler.save();
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("failed to save instance: {}", e);
                }
            }
        }
    }
}
