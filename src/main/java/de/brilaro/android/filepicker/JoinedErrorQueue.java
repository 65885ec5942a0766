/*
 * Gathers errors so that one prompt covers many: only the enqueue that finds the queue empty runs
 * its runnable on the main thread, and later enqueues just add entries. doRetry then passes each
 * queued error to its retry callback, in the order the errors were added. Every method locks on
 * the instance.
 */
package de.brilaro.android.filepicker;

import de.brilaro.android.core.concurrent.main;

import java.util.ArrayList;
import java.util.List;

public class JoinedErrorQueue
{
    List<Entry> mQueue = new ArrayList<>();

    public synchronized void clear()
    {
        mQueue = new ArrayList<>();
    }

    public synchronized void enqueue(final Throwable t, final Runnable r, final OnRetry runOnRetry)
    {
        mQueue.add(new Entry(t, runOnRetry));
        if (mQueue.size() == 1) // first elem
        {
            main.run(() -> r.run());
        }
    }

    synchronized void doRetry()
    {
        // The list is swapped under the lock, so an error enqueued while retries run starts a new
        // batch and triggers a new prompt.
        final List<Entry> q = mQueue;
        mQueue = new ArrayList<>();
        main.run(() -> {
            boolean first = true;
            for (Entry e : q)
            {
                OnRetry runOnRetry = e.runOnRetry;
                if (runOnRetry != null)
                {
                    runOnRetry.run(e.error, first);
                }
                first = false;
            }
        });

    }

    private static class Entry
    {
        Throwable error;
        OnRetry runOnRetry;

        public Entry(Throwable error, OnRetry runOnRetry)
        {
            this.error = error;
            this.runOnRetry = runOnRetry;
        }
    }

    public interface OnRetry
    {
        void run(Throwable t, boolean runOnMain);
    }

}
