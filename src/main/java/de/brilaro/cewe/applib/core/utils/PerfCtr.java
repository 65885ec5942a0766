package de.brilaro.cewe.applib.core.utils;

import org.slf4j.LoggerFactory;

/**
 * Timing of code sections for the debug log.
 */
public final class PerfCtr {
    private PerfCtr() {
    }

    /** The start time to hand to stopMeasure. */
    public static long startMeasure() {
        return System.nanoTime();
    }

    /** Logs the time since start under label and returns it in milliseconds. */
    public static long stopMeasure(String label, long start) {
        long millis = (System.nanoTime() - start) / 1_000_000L;
        LoggerFactory.getLogger(PerfCtr.class).debug("{}: {} ms", label, millis);
        return millis;
    }
}
