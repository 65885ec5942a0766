package de.brilaro.cewe.applib.core.project;

import java.util.HashSet;
import java.util.Set;

/**
 * Which projects passed the project check in this run of the app, by project id: the checkout
 * skips them, a failed check or a change that needs a new check takes the mark away.
 */
public class ProjectCheckLog {
    private static final ProjectCheckLog sInstance = new ProjectCheckLog();
    private final Set<String> mOk = new HashSet<>();

    public static ProjectCheckLog getInstance() {
        return sInstance;
    }

    public synchronized void setOk(String projectId) {
        mOk.add(projectId);
    }

    public synchronized void setNotOk(String projectId) {
        mOk.remove(projectId);
    }

    /** True while the project is marked as passed since its last check. */
    public synchronized boolean isStillOk(String projectId) {
        return mOk.contains(projectId);
    }

    public synchronized void clear() {
        mOk.clear();
    }
}
