/*
 * Forwards a result to a crash UI: apply passes the captured thread, error and context together
 * with the incoming Result to ServiceAndroidCrashUI.onSubmitResult.
 */
package de.brilaro.android.core.app2.service;

import android.content.Context;

import std.Function;
import std.Result;

public final class CrashUiSubmitFunction implements Function {
    public final ServiceAndroidCrashUI ui;
    public final Thread thread;
    public final Throwable error;
    public final Context context;

    public CrashUiSubmitFunction(ServiceAndroidCrashUI ui, Thread thread, Throwable error, Context context) {
        this.ui = ui;
        this.thread = thread;
        this.error = error;
        this.context = context;
    }

    @Override
    public final Object apply(Object o) {
        // The argument is cast to Result unchecked, so any other type throws ClassCastException;
        // the same object is then returned unchanged.
        this.ui.onSubmitResult(thread, error, context, (Result) o);
        return o;
    }
}
