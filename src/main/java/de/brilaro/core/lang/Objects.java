package de.brilaro.core.lang;

/**
 * Collection of object utilities which could be part of the standard rt in Java 7.
 *
 */
public final class Objects {
    /**
     * Switches between hard allocation or thread local allocation of hash calculators. Hints: A thread-local
     * calculator instance prevents allocation costs and GC stress. Currently threads are still available therefore
     * by default they are private reused to prevent un-useful allocations and GC stress.
     */
    public static boolean OPTION_HASH_USE_THREAD_LOCAL = true;
    /**
     * a private runtime storage for a thread-bound HashCalculator
     */
    private static final ThreadLocal<DefaultHashCalculator> sHashProvider = new ThreadLocal<DefaultHashCalculator>();

    /**
     * Null-tolerant equality: two nulls are equal, and a null compared with a non-null is decided
     * by the non-null object's equals.
     */
    public static boolean equals(Object a1, Object a2) {
        if (a1 == a2) {
            return true;
        }

        if (a1 != null) {
            return a1.equals(a2);
        }
        // Reached only when a1 is null and a2 is not null, so a2.equals(null) decides the result.
        return a2.equals(a1);
    }

    /**
     * The strict java rt methods due to consistency check will never allow to invoke {@link de.brilaro.core.lang.Destroyable#destroy()}
     * multiple times, even if it will not do any harm or is documented to do so. But from a developers perspective this
     * could be nearly everything, so lets remove this point of frustation.
     *
     * @param destroyable the instance to be checked
     * @return true, if the parameter is a {@link de.brilaro.core.lang.Destroyable}, otherwise false (also if the
     * parameter was null).
     * @throws Exception
     */
    public static boolean destroy(Object destroyable) throws Exception {
        if (destroyable == null) {
            return false;
        }
        if (destroyable instanceof Destroyable) {
            Destroyable d = (Destroyable) destroyable;
            // Locking on the instance makes the check-then-destroy atomic against other callers
            // that lock the same object, so destroy runs at most once through this path.
            synchronized (d) {
                if (!d.isDestroyed()) {
                    d.destroy();
                }
                // Returns true for any Destroyable, even one that was already destroyed.
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true, if the trace of some chained Throwable contains an instance.
     *
     * @param t
     * @param tClass
     * @return
     */
    public static boolean traceContains(Throwable t, Class<? extends Throwable> tClass) {
        while (t != null) {
            // Matches subclasses as well, so IOException.class also matches FileNotFoundException.
            if (tClass.isAssignableFrom(t.getClass())) {
                return true;
            }
            // Walks the cause chain; it ends when getCause returns null.
            t = t.getCause();
        }
        return false;
    }

    /**
     * Same as {@link de.brilaro.core.lang.Objects#traceContains(Throwable, Class)} but instead of returning true
     * the first throwable of a subclass which was detected.
     *
     * @param t
     * @param tClass
     * @return the Throwable matching the class definition thru a type of {@link java.lang.Class#isInstance(Object)}
     * or null, if none were found
     */
    public static Throwable getInTrace(Throwable t, Class<? extends Throwable> tClass) {
        while (t != null) {
            if (tClass.isAssignableFrom(t.getClass())) {
                return t;
            }
            t = t.getCause();
        }
        return null;
    }

    /**
     * Same as {@link de.brilaro.core.lang.Objects#traceContains(Throwable, Class)} but just checks for the class
     * name instead.
     *
     * @param t
     * @param className
     * @return
     */
    public static boolean traceContains(Throwable t, String className) {
        while (t != null) {
            // Compares exact class names, so subclasses do not match. This works without loading
            // the class.
            if (className.equals(t.getClass().getName())) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    /**
     * Does a lowercase substring search on the message of all throwables.
     *
     * @param t
     * @param msg
     * @return
     */
    public static boolean traceContainsMessage(Throwable t, String msg) {
        // msg must not be null; the matching is case-insensitive on both sides.
        msg = msg.toLowerCase();
        while (t != null) {
            String m = t.getMessage();
            if (m != null && m.toLowerCase().contains(msg)) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    /**
     * Returns the hash of the given Hashable. If the parameter was null, the default API returns the hash value
     * of a sequence with no elements (which is <tt>d41d8cd98f00b204e9800998ecf8427e</tt>).
     *
     * @return a non-null string
     */
    public static String getHash(Hashable h) {
        // With the thread-local option on, this calculator is shared per thread. It is detached
        // from the thread while in use, so a nested getHash on the same thread gets its own one.
        HashCalculator calculator = getHashCalculator();
        DefaultHashCalculator shared = sHashProvider.get();
        boolean detached = shared != null && shared == calculator;
        if (detached) {
            sHashProvider.set(null);
        }
        try {
            if (h != null) {
                h.hash(calculator);
            }
            return calculator.getHash();
        } finally {
            if (detached) {
                sHashProvider.set(shared);
            }
        }
    }

    /**
     * Returns a freshly reset MD5 hash calculator. Unless {@link #OPTION_HASH_USE_THREAD_LOCAL} is disabled, the
     * calculator is a thread-local instance which is reused to avoid allocations and GC stress.
     *
     * @return
     */
    public static HashCalculator getHashCalculator() {
        if (OPTION_HASH_USE_THREAD_LOCAL) {
            ThreadLocal<DefaultHashCalculator> provider = sHashProvider;
            DefaultHashCalculator calc = provider.get();
            if (calc == null) {
                // The algorithm name is fixed to MD5, so hashes stay comparable across both
                // allocation modes.
                calc = new DefaultHashCalculator("MD5");
                provider.set(calc);
            }
            // Reset clears any leftover state from an earlier, unfinished use on this thread.
            calc.reset();
            return calc;
        } else {
            return new DefaultHashCalculator("MD5");
        }
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }
}
