/*
 * Static helpers that take an object's monitor and wait on it or wake its waiters; waitFor repeats
 * the wait until a caller-supplied condition holds.
 */
package de.brilaro.cewe.applib.core.maic.service;

public class KotlinWaitNotify {
    public static void wait(Object monitor) throws InterruptedException {
        synchronized (monitor) {
            monitor.wait();
        }
    }

    public static void notify(Object monitor) {
        synchronized (monitor) {
            monitor.notify();
        }
    }

    public static void notifyAll(Object monitor) {
        synchronized (monitor) {
            monitor.notifyAll();
        }
    }

    public static <T> void waitFor(T monitor, Condition<T> condition) throws InterruptedException {
        synchronized (monitor) {
            // Testing in a loop re-checks the condition after every wake-up, so a notify meant for
            // another condition, or a spurious wake-up, sends the thread back to waiting.
            while (!condition.test(monitor)) {
                monitor.wait();
            }
        }
    }

    @FunctionalInterface
    public interface Condition<T> {
        boolean test(T value);
    }
}
