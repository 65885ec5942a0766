package de.brilaro.android.core.ui.dialogs.androidstandard.progress;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.DialogTaskProgress;
import de.brilaro.core.lang.Pair;

import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import std.Collections;
import std.Optional;
import std.concurrent.Task;

/**
 * Keeps track of running tasks and futures with their descriptions and of the progress dialogs listing them,
 * one dialog per context.
 */
public class TaskListener {
    private static TaskListener sInstance = new TaskListener();

    /**
     * Store Tasks with their description to display them in the progress dialog
     */
    private final List<Pair<Optional<String>, Task<?>>> tasks =
            new CopyOnWriteArrayList<>();

    /**
     * Store Futures with their description to display them in the progress dialog
     */
    private final List<Pair<Optional<String>, Future>> futures =
            new CopyOnWriteArrayList<>();

    /**
     * Store each dialog instance for as many contexts as there are.
     */
    private WeakHashMap<Context, DialogTaskProgress> dialogInstances = new WeakHashMap<>();

    private TaskListener() {
    }

    public static TaskListener getInstance() {
        return sInstance;
    }

    /**
     * Remove a future on termination.
     */
    public synchronized void removeFuture(Pair<Optional<String>, Future> future) {
        int hashCode = future.hashCode();
        for (DialogTaskProgress progressdialog : dialogInstances.values()) {
            progressdialog.getCurrentView().removeTask(hashCode);
        }
        futures.remove(future);
        if (tasks.isEmpty() && futures.isEmpty()) {
            clearDialogs();
        }
    }

    /**
     * Remove a task on termination or interruption.
     */
    public synchronized void removeTask(Pair<Optional<String>, Task<?>> t) {
        int hashCode = t.hashCode();
        for (DialogTaskProgress dialog : dialogInstances.values()) {
            ViewProgressTaskList currView = dialog.getCurrentView();
            currView.removeTask(hashCode);
        }
        tasks.remove(t);
        if (tasks.isEmpty() && futures.isEmpty()) {
            clearDialogs();
        }
    }

    public synchronized void addTask(Pair<Optional<String>, Task<?>> t) {
        tasks.add(t);
    }

    public synchronized void addFuture(Pair<Optional<String>, Future> f) {
        futures.add(f);
    }

    /**
     * Do not edit the returned pair list.
     */
    public synchronized List<Pair<Optional<String>, Task<?>>> getTasks() {
        return Collections.unmodifiableList(tasks);
    }

    /**
     * Do not edit the returned pair list.
     */
    public synchronized List<Pair<Optional<String>, Future>> getFutures() {
        return Collections.unmodifiableList(futures);
    }

    public synchronized void addDialogInstance(Context context, DialogTaskProgress instance) {
        clearDialogs();
        dialogInstances.put(context, instance);
    }

    private void clearDialogs() {
        for (DialogTaskProgress dialog : dialogInstances.values()) {
            dialog.dismiss();
        }
        dialogInstances.clear();
    }

    public synchronized DialogTaskProgress getDialogInstance(Context context) {
        return dialogInstances.containsKey(context) ? dialogInstances.get(context) : null;
    }

}
