/*
 * Stand-in for firebase-perf's Trace (not served here): a trace that measures and sends nothing.
 */
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
    }

    public void stop() {
    }
}
