// Part of the stand-in for androidx.recyclerview:recyclerview-selection 1.x: the selected keys.
package androidx.recyclerview.selection;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection<K> implements Iterable<K> {
    /**
     * Holds only confirmed keys, whereas the library's Selection also keeps provisional keys that
     * its contains checks too.
     */
    final Set<K> mKeys = new LinkedHashSet<>();

    public boolean contains(K key) {
        return mKeys.contains(key);
    }

    public int size() {
        return mKeys.size();
    }

    public boolean isEmpty() {
        return mKeys.isEmpty();
    }

    @Override
    public Iterator<K> iterator() {
        return mKeys.iterator();
    }
}
