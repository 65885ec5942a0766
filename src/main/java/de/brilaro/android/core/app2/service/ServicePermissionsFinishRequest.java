/*
 * Callback whose apply passes the captured task and the incoming Result to
 * ServicePermissions.finishRequest and returns the argument unchanged.
 */
package de.brilaro.android.core.app2.service;

import std.Function;
import std.Result;
import std.concurrent.Task;

public final class ServicePermissionsFinishRequest implements Function {
    public final Task.SettableTask settableTask;

    public ServicePermissionsFinishRequest(Task.SettableTask settableTask) {
        this.settableTask = settableTask;
    }

    @Override
    public final Object apply(Object o) {
        ServicePermissions.finishRequest(settableTask,(Result)o);
        return o;
    }
}
