package de.brilaro.core.collections;

import java.util.Iterator;

/**
 * Hands out the elements of another iterator but refuses to remove them.
 */
public class IteratorReadOnly<T> implements Iterator<T> {
    private final Iterator<T> mDelegate;

    public IteratorReadOnly(Iterator<T> delegate) {
        mDelegate = delegate;
    }

    @Override
    public boolean hasNext() {
        return mDelegate.hasNext();
    }

    @Override
    public T next() {
        return mDelegate.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("read only");
    }
}
