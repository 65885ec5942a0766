/*
 * Callback that hands a feature request's outcome to ServicePermissions.onRequestFeatureResult,
 * along with the feature, the task to settle and the Result captured when it was built.
 */
package de.brilaro.android.core.app2.service;

import std.Function;
import std.Result;
import std.concurrent.Task;

public final class ServicePermissionsFeatureResult implements Function {
    public final ServicePermissions permissions;
    public final ServicePermissions.Feature feature;
    public final Task.SettableTask settableTask;
    public final Result result;

    public ServicePermissionsFeatureResult(ServicePermissions permissions, ServicePermissions.Feature feature, Task.SettableTask settableTask, Result result) {
        this.permissions = permissions;
        this.feature = feature;
        this.settableTask = settableTask;
        this.result = result;
    }

    @Override
    public final Object apply(Object o) {
        // Both Results go to the callback: the captured one and the incoming one cast to Result.
        permissions.onRequestFeatureResult(feature,settableTask,result,(Result)o);
        // Returns the captured result, not the argument, so a chained step receives the earlier
        // Result.
        return result;
    }
}
