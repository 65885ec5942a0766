package de.brilaro.core.lang;

import de.brilaro.core.collections.WeakLinkedList;

/**
 * An implementation of the destroyable interface which keeps a weaklinked list to all
 * destroyable objects which can be tracked to free resources although the object wont be freed by
 * the GC.
 * <p>
 * This implementation is thread-safe.
 *
 */
public class DestroyableContextImplementation implements Destroyable {
    /**
     * Created lazily on the first track call.
     */
    private WeakLinkedList<Destroyable> mDestroyables;
    private boolean mDestroyed;

    /**
     * @param d the object to register which gets destroyed if destroy is called on this context
     */
    public synchronized void track(Destroyable d) {
        if (mDestroyables == null) {
            mDestroyables = new WeakLinkedList<Destroyable>();
        }
        mDestroyables.add(d);
    }

    @Override
    public synchronized void destroy() throws Exception {
        if (isDestroyed()) {
            return;
        }
        // Returns before mDestroyed is set when nothing was ever tracked.
        if (mDestroyables == null) {
            return;
        }
        for (Destroyable d : mDestroyables) {
            System.out.println("destroying " + d);
            if (d != null) {
                // An exception here stops the loop, and mDestroyed stays false.
                d.destroy();
            }
        }
        mDestroyables.clear();
        mDestroyed = true;
    }

    @Override
    public synchronized boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public synchronized void finalize() throws Throwable {
        // Runs destroy when the instance is finalized, so tracked objects are destroyed even if
        // destroy was never called explicitly.
        destroy();
        super.finalize();
    }
}
