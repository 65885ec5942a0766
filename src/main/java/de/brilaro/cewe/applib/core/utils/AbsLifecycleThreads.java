package de.brilaro.cewe.applib.core.utils;

import android.os.Handler;
import android.os.Looper;

import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;

/**
 * Background threads of one UI component, in one thread group that is interrupted when the
 * component goes away, and the way back to the main thread. A switch job replaces (interrupts) the
 * switch job before it; a fork runs beside the others.
 */
abstract class AbsLifecycleThreads {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public final ThreadGroup threadGroup;
    private Thread mSwitchThread;

    AbsLifecycleThreads(String name) {
        threadGroup = new ThreadGroup(name);
    }

    /** Runs r on the main thread: at once when called there, else as soon as the main thread can. */
    public void main(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMain.post(r);
        }
    }

    /** Posts r to the main thread, also when called there. */
    public void mainLater(Runnable r) {
        sMain.post(r);
    }

    /** Runs r in a new thread of the group after interrupting the previous switch job. */
    public synchronized Thread switchThread(Runnable r) {
        mSwitchThread = ThreadUtils.switchThread(threadGroup, mSwitchThread, r);
        return mSwitchThread;
    }

    /** As switchThread; an interrupt of the job ends it quietly. */
    public synchronized Thread switchThreadIgnoreInterrupt(Forked.Job job) {
        mSwitchThread = ThreadUtils.switchThreadIgnoreInterrupt(threadGroup, mSwitchThread, job);
        return mSwitchThread;
    }

    /** Runs the job in a new thread of the group beside the others; an interrupt ends it quietly. */
    public Thread forkIgnoreInterrupt(Forked.Job job) {
        return ThreadUtils.switchThreadIgnoreInterrupt(threadGroup, null, job);
    }

    /** Interrupts every thread of the group. */
    public void interrupt() {
        threadGroup.interrupt();
    }
}
