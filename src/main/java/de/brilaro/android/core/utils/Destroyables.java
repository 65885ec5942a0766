/*
 * Collects futures, tasks, executor services and destroyables behind weak references, so one
 * destroy() call can cancel, interrupt, shut down or destroy whichever are still reachable. Each
 * add method wraps its argument in an Entry subclass and goes through the synchronized addEntry,
 * which first drops entries whose referent was collected. destroy() swaps the list to null under
 * the lock, so later adds are ignored. It then runs the entries outside the lock and logs each
 * failure.
 */
package de.brilaro.android.core.utils;

import com.brilaro.wdg.IDestroyable;

import de.brilaro.core.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Future;

import std.Destroyable;
import std.concurrent.ExecutorService;
import std.concurrent.Task;

/**
 * A container to collect destroyable objects. On destroy each added object will also destroyed. The order
 * is reversed as objects were added. Objects added after a destroy on this object are not recorded and they
 * will not destroyed.
 */
public class Destroyables implements Destroyable {

    /**
     * Null once destroy() has run; that null is the destroyed flag checked by addEntry and
     * addTask.
     */
    ArrayList<Entry> mDestroyables = new ArrayList<>();

    public Destroyables() {
    }

    @Override
    public void destroy() {
        ArrayList<Entry> list;
        // Taking and clearing the list under the lock makes a second or concurrent destroy()
        // return early, so this method runs each entry at most once.
        synchronized (this) {
            list = mDestroyables;
            if (list == null) {
                return;
            }
            mDestroyables = null;
        }

        // reverse order on destroy
        for (int i = list.size() - 1; i >= 0; i--) {
            Entry e = list.get(i);
            try {
                // A failing entry is logged and the loop continues, so the entries before it in
                // the list are still destroyed.
                e.destroy();
            } catch (Throwable t) {
                Log.e(Destroyables.class, t);
            }
        }
    }

    public <T extends Future> T addFuture(T future) {
        addEntry(new FutureDestroyable(future));
        return future;
    }

    public <T extends IDestroyable> T addDestroyable(T destroyable) {
        addEntry(new IDestroyableEntry(destroyable));
        return destroyable;
    }

    public <T> Task<T> addTask(Task<T> task) {
        // on destroy here, we must interrupt the task immediately
        if (mDestroyables == null) {
            task.interrupt();
            return task;
        }
        addEntry(new TaskDestroyable(task));
        return task;
    }

    public ExecutorService addExecutorService(ExecutorService executorService) {
        addEntry(new ExecutorServiceDestroyable2(executorService));
        return executorService;
    }

    protected synchronized void addEntry(Entry e) {
        if (mDestroyables == null) {
            return;
        }

        //cleanup
        for (int i = mDestroyables.size() - 1; i >= 0; i--) {
            Entry ent = mDestroyables.get(i);
            if (!ent.valid()) {
                mDestroyables.remove(i);
            }
        }

        mDestroyables.add(e);
    }

    protected static class ExecutorServiceDestroyable2 extends Entry<ExecutorService> {

        public ExecutorServiceDestroyable2(ExecutorService obj) {
            super(obj);
        }

        @Override
        void destroyObject(ExecutorService obj) {
            if (obj != null) {
                obj.shutdownNow();
            }
        }
    }

    protected static class FutureDestroyable extends Entry<Future> {

        public FutureDestroyable(Future obj) {
            super(obj);
        }

        @Override
        void destroyObject(Future obj) {
            // cancel(true) also interrupts the running thread if the future has already started.
            obj.cancel(true);
        }
    }

    protected static class IDestroyableEntry extends Entry<IDestroyable> {

        public IDestroyableEntry(IDestroyable obj) {
            super(obj);
        }

        @Override
        void destroyObject(IDestroyable obj) {
            // Skips objects already destroyed elsewhere.
            if (!obj.isDestroyed()) {
                obj.destroy();
            }
        }
    }

    protected static class TaskDestroyable extends Entry<Task> {

        public TaskDestroyable(Task obj) {
            super(obj);
        }

        @Override
        void destroyObject(Task obj) {
            obj.interrupt();
        }
    }

    /**
     * Holds the target only weakly, so registering does not keep it alive. destroy() runs
     * destroyObject once and then clears the reference, after which valid() is false and a repeat
     * call does nothing.
     */
    private static abstract class Entry<T> {

        WeakReference<T> ref;

        Entry(T obj) {
            ref = new WeakReference<>(obj);
        }

        boolean valid() {
            return ref.get() != null;
        }

        void destroy() {
            T obj = ref.get();
            if (obj != null) {
                destroyObject(obj);
                ref = new WeakReference<>(null);
            }
        }

        abstract void destroyObject(T obj);
    }
}
