package std.services;

/**
 * Creates an instance of a {@link ServiceContainer}.
 */
public class ContainerFactory {
    /**
     * Each call returns a new, separate container; no instance is shared between callers.
     */
    public static ServiceContainer create() {
        return new ImplServiceContainer();
    }
}
