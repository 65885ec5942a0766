/*
 * Reference-counted values per key. The first acquire of a key creates its value, later acquires
 * share it, and the last release runs a cleanup and drops the entry. All operations on one key run
 * under that key's lock from the LockSet, so creation and cleanup cannot overlap for the same key.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.collections.Collections;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import std.None;
import std.Result;
import std.concurrent.LockSet;

public class ReferenceMap<K, V> {
    private LockSet<K> locks;
    private Map<K, RefEntry> references;

    public ReferenceMap() {
        locks = LockSet.createLockHashSet();
        references = new ConcurrentHashMap<>();
    }

    private class RefEntry {
        V value;
        int count;

        RefEntry() {
            value = null;
            count = 0;
        }
    }

    private <R, E extends Throwable> R onEntry(K key, Interrupt.ExceptionalFunction<R, RefEntry, E> f)
            throws InterruptedException, E {

        // The key lock is taken before getOrPut so two first acquirers of one key see the same
        // entry and only one creates the value.
        locks.lock(key);
        RefEntry entry = Collections.getOrPut(references, key, () -> new RefEntry());

        try {
            return f.apply(entry);
        } finally {
            locks.unlock(key);
        }
    }

    public <E extends Throwable> V acquire(K key, Interrupt.ExceptionalSupplier<V, E> onFirstAcquire)
            throws InterruptedException, E {
        return onEntry(key, entry -> {
            // A count of 0 means a fresh entry. If onFirstAcquire throws, the count stays 0 and
            // the next acquire tries again.
            if (entry.count == 0) {
                entry.value = onFirstAcquire.get();
            }
            entry.count++;

            return entry.value;
        });
    }

    public <E extends Throwable> V release(K key, Interrupt.ExceptionalProcedure<V, E> onLastRelease)
            throws InterruptedException, E {
        return onEntry(key, entry -> {
            // Example: two acquires give count 2; the first release only lowers it to 1, the
            // second runs onLastRelease, removes the entry and returns its value. If the cleanup
            // throws, count and map are unchanged.
            if (entry.count == 1) {
                onLastRelease.apply(entry.value);
                references.remove(key);
            }
            entry.count--;

            return entry.value;
        });
    }

    public <Err> Result<V, Err> acquireResult(K key, Interrupt.Supplier<Result<V, Err>> onFirstAcquire)
            throws InterruptedException {

        return onEntry(key, entry -> {
            if (entry.count == 0) {
                Result<V, Err> res = onFirstAcquire.get();
                if (res.hasErr()) {
                    // An error result is returned as is, without counting the acquire.
                    return res;
                }
                entry.value = res.get();
            }
            entry.count++;
            return Result.ok(entry.value);
        });
    }

    public <Err> Result<V, Err> releaseResult(K key, Interrupt.Function<Result<None, Err>, V> onLastRelease)
            throws InterruptedException {

        return onEntry(key, entry -> {
            if (entry.count == 1) {
                Result<None, Err> res = onLastRelease.apply(entry.value);
                if (res.hasErr()) {
                    // On a cleanup error the entry stays mapped with count 1, so a later release
                    // runs the cleanup again.
                    return Result.castErr(res);
                }
                references.remove(key);
            }
            entry.count--;
            return Result.ok(entry.value);
        });
    }

}
