package de.brilaro.core.concurrent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages ReentrantReadWriteLock in a hierarchical way. This lock lock a resource and all it's parents in a read
 * manner, so that other get a signal not to change/write them.
 */
public class ReentrantReadWriteLockManager<Type> {
    /** Holds the information about the lock */
    private class LockInfo {
        /** The actual lock. */
        MyReentrantReadWriteLock rwlock = new MyReentrantReadWriteLock();
        /** How often this lock was locked. */
        int lockCounter;
        /** How often this instance is used. */
        int useCount;
    }

    /**
     * Allows access to some hidden information, about who waits for that.
     */
    private static class MyReentrantReadWriteLock extends ReentrantReadWriteLock {
        @Override
        protected Collection<Thread> getQueuedReaderThreads() {
            return super.getQueuedReaderThreads();
        }

        @Override
        protected Collection<Thread> getQueuedWriterThreads() {
            return super.getQueuedWriterThreads();
        }

        @Override
        protected Collection<Thread> getQueuedThreads() {
            return super.getQueuedThreads();
        }
    }

    /** Holds the owning object and the according lock object. */
    private Map<Type, LockInfo> mLocked = new HashMap<>();

    /**
     * Every get must be paired with returnLockObject. useCount keeps the entry alive while it is
     * being used outside the map monitor.
     */
    private LockInfo getLockObject(Type k) {
        synchronized (mLocked) {
            LockInfo lockInfo = mLocked.get(k);
            if (lockInfo == null) {
                lockInfo = new LockInfo();
                mLocked.put(k, lockInfo);
            }
            lockInfo.useCount++;
            return lockInfo;
        }
    }

    private void returnLockObject(LockInfo lockInfo, Type k) {
        synchronized (mLocked) {
            lockInfo.useCount--;
            // An entry is only dropped when no one is using it and it is not held, so a later
            // lookup finds the same lock object.
            if (lockInfo.useCount == 0 && lockInfo.lockCounter == 0) {
                mLocked.remove(k);
            }
        }
    }

    /** Makes sure that the ReadLock on the specified lock object is set. */
    private void ensureRead(Type k) {
        LockInfo lockInfo = getLockObject(k);
        try {
            synchronized (mLocked) {
                // Counted before the blocking lock() so that a waiting thread also keeps the entry
                // in the map.
                lockInfo.lockCounter++;
            }
            lockInfo.rwlock.readLock().lock();
        } finally {
            returnLockObject(lockInfo, k);
        }
    }

    /** Makes sure that the WriteLock on the specified lock object is set. */
    private void ensureWrite(Type k) {
        LockInfo lockInfo = getLockObject(k);
        try {
            synchronized (mLocked) {
                lockInfo.lockCounter++;
            }
            lockInfo.rwlock.writeLock().lock();
        } finally {
            returnLockObject(lockInfo, k);
        }
    }

    /** Makes sure that the ReadLock on the specified lock object is unset. */
    private void ensureReadUnlock(Type k) {
        LockInfo lockInfo = getLockObject(k);
        try {
            // The counter is only decreased after a successful unlock. An unlock by a thread that
            // does not hold the lock throws first and leaves the count as it was.
            lockInfo.rwlock.readLock().unlock();
            synchronized (mLocked) {
                lockInfo.lockCounter--;
            }
        } finally {
            returnLockObject(lockInfo, k);
        }
    }

    /** Makes sure that the WriteLock on the specified lock object is unset. */
    private void ensureWriteUnlock(Type k) {
        LockInfo lockInfo = getLockObject(k);
        try {
            lockInfo.rwlock.writeLock().unlock();
            synchronized (mLocked) {
                lockInfo.lockCounter--;
            }
        } finally {
            returnLockObject(lockInfo, k);
        }
    }

    /**
     * Gets the parent. Subclasses must override this.
     */
    protected Type getParent(Type k) {
        // The base version throws, so lockRead and the others fail unless a subclass supplies
        // parents and ends the chain with null.
        throw new NullPointerException();
    }

    /**
     * Locks the Type in read-mode, so that all others cannot write the current or it's parents.
     */
    public void lockRead(Type k) {
        while (k != null) {
            ensureRead(k);
            k = getParent(k);
        }
    }

    /**
     * Locks the Type in write-mode, so that all others cannot read or write the current or it's parents.
     */
    public void lockWrite(Type k) {
        // Only the given key is write-locked; each ancestor gets a read lock, so sibling subtrees
        // can still be locked at the same time.
        ensureWrite(k);
        k = getParent(k);
        while (k != null) {
            ensureRead(k);
            k = getParent(k);
        }
    }

    /**
     * Unlock a Type in read-mode, so that all others are allowed to write the current or it's parents.
     */
    public void unlockRead(Type k) {
        while (k != null) {
            ensureReadUnlock(k);
            k = getParent(k);
        }
    }

    /**
     * Unlock a Type in write-mode, so that all others are allowed to read or write the current or it's parents.
     */
    public void unlockWrite(Type k) {
        // Must mirror lockWrite, with the same key and the same parent chain, or the read counts
        // on the ancestors drift.
        ensureWriteUnlock(k);
        k = getParent(k);
        while (k != null) {
            ensureReadUnlock(k);
            k = getParent(k);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\n");
        synchronized (mLocked) {
            for (Map.Entry<Type, LockInfo> entry : mLocked.entrySet()) {
                sb.append(entry.getKey());
                sb.append("has ");
                sb.append(entry.getValue().lockCounter);
                sb.append(" locks :\n");
                for (Thread t : entry.getValue().rwlock.getQueuedWriterThreads()) {
                    sb.append("awaiting write for ");
                    sb.append(t.getName());
                    sb.append("\n");
                }
                for (Thread t : entry.getValue().rwlock.getQueuedReaderThreads()) {
                    sb.append("awaiting read for ");
                    sb.append(t.getName());
                    sb.append("\n");
                }

            }
        }
        return sb.toString();
    }

}
