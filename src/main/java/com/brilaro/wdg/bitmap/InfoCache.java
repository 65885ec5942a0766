/*
 * Keeps a fixed number of key-value entries ordered by use count and then recency, with lookups
 * and additions serialized on the entry array. Entries are preallocated and reused; the first
 * mSize slots are live and the rest are cleared. Each get first drops entries older than the
 * lifetime, at most once per 30-second interval, then scans linearly; a hit raises its count and
 * resorts.
 */
package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.Scalar;

import java.util.Arrays;

/**
 * A small cache for all kind of infos, i.e. default bitmap dimensions etc.
 *
 * @param <Key>
 * @param <Value>
 */
class InfoCache<Key, Value> {
    private final CacheEntry<Key, Value>[] mCache;
    /**
     * Number of live entries at the front of mCache; sorting keeps cleared entries, whose count is
     * 0, behind them.
     */
    private int mSize;
    private final long mLifetime;
    private long mLastZombieRun;
    private final long mZombieScanInterval = Scalar.UnitTime.time(30.0, Scalar.UnitTime.SECONDS).longValue();

    InfoCache(int entries, Scalar<Scalar.UnitTime> lifetime) {
        mCache = new CacheEntry[entries];
        for (int i = 0; i < mCache.length; i++) {
            mCache[i] = new CacheEntry<Key, Value>();
        }
        mSize = 0;
        mLifetime = lifetime.getAs(Scalar.UnitTime.MILLISECONDS).longValue();
        mLastZombieRun = System.currentTimeMillis();
    }

    Value get(Key key) {
        synchronized (mCache) {
            removeZombies();
            for (int i = 0; i < mSize; i++) {
                if (mCache[i].key != null && mCache[i].key.equals(key)) {
                    CacheEntry<Key, Value> res = mCache[i];
                    res.used++;
                    sort();
                    return res.value;
                }
            }
            return null;
        }
    }

    void add(Key key, Value value) {
        synchronized (mCache) {
            CacheEntry<Key, Value> toReuse;
            if (mSize == mCache.length) {
                // When full, the last slot is overwritten; after sorting it holds the least used
                // entry, and among those the oldest.
                toReuse = mCache[mCache.length - 1];
            } else {
                toReuse = mCache[mSize];
                mSize++;
            }
            toReuse.key = key;
            toReuse.value = value;
            toReuse.used = 1;
            // Age is set only here, so the lifetime runs from insertion; a get does not renew it.
            toReuse.age = System.currentTimeMillis();
            sort();
        }
    }

    private void sort() {
        Arrays.sort(mCache, (a, b) -> {
            // first use most frequently
            int x = compare(b.used, a.used);
            if (x == 0) {
                // then age, i.e. younger before older
                return compare(b.age, a.age);
            } else {
                return x;
            }
        });
    }

    private void removeZombies() {
        long now = System.currentTimeMillis();
        if (mLastZombieRun + mZombieScanInterval < now) {
            mLastZombieRun = now;
            int size = mSize;
            for (int i = 0; i < mSize; i++) {
                CacheEntry<Key, Value> zombie = mCache[i];
                // For example, with a 60-second lifetime an entry added at time t is cleared on
                // the first scan after t+60s.
                if (zombie.age + mLifetime < now) {
                    zombie.age = 0L;
                    zombie.used = 0;
                    zombie.key = null;
                    zombie.value = null;
                    size--;
                }
            }
            // Sorting before setting mSize moves cleared slots behind the survivors, so the first
            // size slots stay live.
            sort();
            mSize = size;
        }
    }

    static int compare(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    private static class CacheEntry<Key, Value> {
        Key key;
        Value value;
        long age;
        int used;
    }

}
