package de.brilaro.cewe.applib.core.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import std.Result;

/**
 * Caches fetched values (server answers) for a time: a value is served again while it is younger
 * than its token's expiry and was fetched under the same authentication (such as account and
 * language). Values live as long as the process; keys that start with "persistent:" name values
 * worth keeping across screens.
 */
public final class TimedCache {

    /** What is cached, under which authentication, for how long. */
    public static class Token {
        public String key;
        public String authentication;
        public long expiresInMillis;

        public Token(String key, String authentication, long expiresInMillis) {
            this.key = key;
            this.authentication = authentication;
            this.expiresInMillis = expiresInMillis;
        }
    }

    private static final class Entry {
        final Object value;
        final String authentication;
        final long fetchedAt;

        Entry(Object value, String authentication, long fetchedAt) {
            this.value = value;
            this.authentication = authentication;
            this.fetchedAt = fetchedAt;
        }
    }

    private static final Map<String, Entry> sEntries = new HashMap<>();
    private static final Map<String, Object> sKeyLocks = new HashMap<>();

    private TimedCache() {
    }

    private static Object lockOf(String key) {
        synchronized (sKeyLocks) {
            Object lock = sKeyLocks.get(key);
            if (lock == null) {
                lock = new Object();
                sKeyLocks.put(key, lock);
            }
            return lock;
        }
    }

    private static Entry valid(Token token) {
        synchronized (sEntries) {
            Entry e = sEntries.get(token.key);
            if (e != null && e.authentication.equals(String.valueOf(token.authentication))
                    && System.currentTimeMillis() - e.fetchedAt < token.expiresInMillis) {
                return e;
            }
            return null;
        }
    }

    private static void put(Token token, Object value) {
        synchronized (sEntries) {
            sEntries.put(token.key, new Entry(value, String.valueOf(token.authentication), System.currentTimeMillis()));
        }
    }

    /** The cached value of the token, or what fetch gives (which is then cached). */
    @SuppressWarnings("unchecked")
    public static <T> T loadOrFetch(Token token, Callable<T> fetch) throws InterruptedException, ExecutionException {
        synchronized (lockOf(token.key)) {
            Entry e = valid(token);
            if (e != null) {
                return (T) e.value;
            }
            T value = call(fetch);
            put(token, value);
            return value;
        }
    }

    /** As loadOrFetch, but a result with an error is handed on without being cached. */
    @SuppressWarnings("unchecked")
    public static <T, E> Result<T, E> loadOrFetchResult(Token token, Callable<Result<T, E>> fetch) throws InterruptedException, ExecutionException {
        synchronized (lockOf(token.key)) {
            Entry e = valid(token);
            if (e != null) {
                return (Result<T, E>) e.value;
            }
            Result<T, E> result = call(fetch);
            if (result.isOk()) {
                put(token, result);
            }
            return result;
        }
    }

    private static <T> T call(Callable<T> fetch) throws InterruptedException, ExecutionException {
        try {
            return fetch.call();
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }
}
