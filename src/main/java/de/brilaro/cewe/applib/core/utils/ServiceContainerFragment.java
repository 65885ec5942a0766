package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.ContextWrapper;

import std.services.ServiceContainerHolder;

/**
 * Finds the service container of the activity that a view's context belongs to.
 */
public final class ServiceContainerFragment {
    private ServiceContainerFragment() {
    }

    /** The holder of the service container behind context (its activity). */
    public static ServiceContainerHolder fromContext(Context context) {
        Context c = context;
        while (c != null) {
            if (c instanceof ServiceContainerHolder) {
                return (ServiceContainerHolder) c;
            }
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        throw new IllegalStateException("no service container behind " + context);
    }
}
