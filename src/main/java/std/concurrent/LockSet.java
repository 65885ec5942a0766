/*
 * Per-key locking: each key gets its own ReentrantLock, created on first use and removed once
 * fully released. All waiting happens on the set's own monitor, so a thread blocked in lock wakes
 * whenever any key is fully released and then rechecks its own key.
 */
package std.concurrent;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * @param <KeyType>  the type of key elements
 */
public abstract class LockSet<KeyType> {

    /**
     * @return An instance of this class
     */
    @Deprecated
    public static <KeyType> LockSet<KeyType> createLockHashSet(Class<KeyType> keyType) {
        // The class argument is ignored; this builds the same non-fair set as the other factory.
        return new BasicLockHashSet<>(false);
    }

    /**
     * @return An instance of this class
     */
    public static <KeyType> LockSet<KeyType> createLockHashSet()  {
        return new BasicLockHashSet<>(false);
    }


    public abstract void lock(KeyType type) throws InterruptedException;

    public abstract void unlock(KeyType type);


    protected static abstract class BasicLockSet<KeyType> extends LockSet<KeyType> {

        protected abstract ReentrantLock getLock(KeyType type);

        protected abstract void deleteLock(KeyType type);

        @Override
        public void lock(KeyType target) throws InterruptedException {
            while (true) {
                synchronized (this) {
                    ReentrantLock lock = getLock(target);
                    // tryLock also succeeds when the current thread already holds this lock, so
                    // one thread can lock the same key repeatedly.
                    if (lock.tryLock()) {
                        return;
                    } else {
                        // Releases the set's monitor while waiting, which lets unlock run.
                        this.wait();
                    }
                }
            }
        }

        @Override
        public void unlock(KeyType title) {
            synchronized (this) {
                ReentrantLock lock = getLock(title);
                int holdCount = lock.getHoldCount();
                lock.unlock();

                // E.g. a key locked twice by one thread has hold count 2: the first unlock leaves
                // 1 and keeps the entry, and the second reaches 0, removes the entry and wakes
                // every waiter.
                if (holdCount - 1 == 0) {
                    deleteLock(title);
                    this.notifyAll();
                }
            }
        }
    }

    protected static class BasicLockHashSet<KeyType> extends BasicLockSet<KeyType> {

        private final HashMap<KeyType, ReentrantLock> mLocks;
        private final boolean mFair;

        public BasicLockHashSet(boolean fair) {
            mLocks = new HashMap<>(16);
            mFair = fair;
        }

        @Override
        protected ReentrantLock getLock(KeyType type) {
            synchronized (this) {
                ReentrantLock l = mLocks.get(type);
                if (l != null) {
                    return l;
                } else {
                    ReentrantLock nl = new ReentrantLock(mFair);
                    mLocks.put(type, nl);
                    return nl;
                }
            }
        }

        @Override
        protected void deleteLock(KeyType type) {
            synchronized (this) {
                ReentrantLock lk = mLocks.get(type);
                mLocks.remove(type);
            }
        }

    }
}
