/*
 * Holds six shared objects for a forked worker and, when run, passes them to the static worker
 * body in Forked; all fields are final and set only by the constructor.
 */
package de.brilaro.core.concurrent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable which passes its captured state to the forked worker body of {@link Forked}.
 */
public final class ForkedLambda implements Runnable {
    public final AtomicBoolean flag;
    public final AtomicInteger counter;
    public final List list;
    public final Forked.ForkedConfig config;
    public final AtomicReference reference;
    public final AtomicInteger total;

    public ForkedLambda(AtomicBoolean flag, AtomicInteger counter, List list, Forked.ForkedConfig config, AtomicReference reference, AtomicInteger total) {
        this.flag = flag;
        this.counter = counter;
        this.list = list;
        this.config = config;
        this.reference = reference;
        this.total = total;
    }

    @Override
    public final void run() {
        // The body runs on whichever thread calls run, receiving the fields in constructor order.
        Forked._lambda$forked$0(flag, counter, list, config, reference, total);
    }
}
