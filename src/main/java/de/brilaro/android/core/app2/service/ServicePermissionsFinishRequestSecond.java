/*
 * Callback whose apply passes the captured task and the incoming Result to
 * ServicePermissions.finishRequestSecond, then returns the argument unchanged.
 */
package de.brilaro.android.core.app2.service;

import std.Function;
import std.Result;
import std.concurrent.Task;

public final class ServicePermissionsFinishRequestSecond implements Function {
    public final Task.SettableTask settableTask;

    public ServicePermissionsFinishRequestSecond(Task.SettableTask settableTask) {
        this.settableTask = settableTask;
    }

    @Override
    public final Object apply(Object o) {
        ServicePermissions.finishRequestSecond(settableTask,(Result)o);
        return o;
    }
}
