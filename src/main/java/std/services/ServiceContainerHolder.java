/*
 * Gives access to a ServiceContainer; the Services helpers take one of these to declare modules.
 */
package std.services;

public interface ServiceContainerHolder {
    ServiceContainer getServiceContainer();
}
