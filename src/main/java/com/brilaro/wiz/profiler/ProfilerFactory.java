/*
 * Hands out profilers that bracket work with start and stop calls: a shared one that ignores every
 * call, and a per-thread TimingProfiler that counts and times each bracket. A TimingProfiler keeps
 * the open starts on a stack. On each stop it adds the elapsed nanoseconds of the newest open
 * start to a running total per key, and toString reports those totals.
 */
package com.brilaro.wiz.profiler;

import com.brilaro.wiz.Profiler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the profilers: one that records nothing, and one per thread that sums up the time spent
 * between each start and its stop, by context and id.
 */
public final class ProfilerFactory {
    private static final Profiler EMPTY = new Profiler() {
        @Override
        public void start(Class<?> context, String id) {
        }

        @Override
        public void stop() {
        }
    };

    /**
     * Each thread gets its own TimingProfiler on its first call, so an instance is only ever used
     * by one thread and its collections need no locking.
     */
    private static final ThreadLocal<Profiler> THREAD_LOCAL = new ThreadLocal<Profiler>() {
        @Override
        protected Profiler initialValue() {
            return new TimingProfiler();
        }
    };

    private ProfilerFactory() {
    }

    public static Profiler getEmptyProfiler() {
        return EMPTY;
    }

    public static Profiler getThreadLocalProfiler() {
        return THREAD_LOCAL.get();
    }

    private static final class TimingProfiler implements Profiler {
        private final Deque<Object[]> running = new ArrayDeque<>();
        /** key -> {calls, total nanos} */
        private final Map<String, long[]> totals = new LinkedHashMap<>();

        @Override
        public void start(Class<?> context, String id) {
            // The key is the class's simple name plus the id, for example Foo.load; push puts it
            // on top, so nested starts are closed in reverse order and an outer time includes its
            // inner ones.
            running.push(new Object[]{context.getSimpleName() + "." + id, System.nanoTime()});
        }

        @Override
        public void stop() {
            // Takes the newest open start; a stop with no open start is ignored.
            Object[] entry = running.poll();
            if (entry == null) {
                return;
            }
            long[] total = totals.get((String) entry[0]);
            if (total == null) {
                total = new long[2];
                totals.put((String) entry[0], total);
            }
            total[0]++;
            total[1] += System.nanoTime() - (Long) entry[1];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, long[]> e : totals.entrySet()) {
                // Integer division truncates, so 1,999,999 ns shows as 1 ms; entries appear in the
                // order their keys were first stopped.
                sb.append(e.getKey()).append(": ").append(e.getValue()[0]).append("x ")
                        .append(e.getValue()[1] / 1000000).append(" ms\n");
            }
            return sb.toString();
        }
    }
}
