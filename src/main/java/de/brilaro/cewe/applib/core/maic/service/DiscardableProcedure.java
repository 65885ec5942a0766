/*
 * Wraps a Procedure so that it can later be switched off: apply forwards to the wrapped procedure
 * until discard clears it, after which apply does nothing.
 */
package de.brilaro.cewe.applib.core.maic.service;

import std.Procedure;

public class DiscardableProcedure<V> implements Procedure<V> {
    private Procedure<V> mProcedure;

    public DiscardableProcedure(Procedure<V> procedure) {
        mProcedure = procedure;
    }

    @Override
    public void apply(V v) {
        Procedure<V> procedure = null;
        // The reference is copied under the lock but invoked outside it, so a slow callback never
        // blocks discard, and a concurrent discard cannot null the field mid-call.
        synchronized (this) {
            if (mProcedure != null) {
                procedure = mProcedure;
            }
        }
        if (procedure != null) {
            procedure.apply(v);
        }
    }

    public synchronized void discard() {
        mProcedure = null;
    }
}
