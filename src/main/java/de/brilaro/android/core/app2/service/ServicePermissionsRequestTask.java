/*
 * Callback that routes a permission outcome back to its ServicePermissions instance, pairing the
 * incoming Result with the task to settle and the feature that was requested.
 */
package de.brilaro.android.core.app2.service;

import std.Function;
import std.Result;
import std.concurrent.Task;

public final class ServicePermissionsRequestTask implements Function {
    public final ServicePermissions permissions;
    public final Task.SettableTask settableTask;
    public final ServicePermissions.Feature feature;

    public ServicePermissionsRequestTask(ServicePermissions permissions, Task.SettableTask settableTask, ServicePermissions.Feature feature) {
        this.permissions = permissions;
        this.settableTask = settableTask;
        this.feature = feature;
    }

    @Override
    public final Object apply(Object o) {
        // The argument must be a Result, otherwise the cast throws; the argument is returned
        // unchanged.
        permissions.onPermissionResult(settableTask, feature, (Result) o);
        return o;
    }
}
