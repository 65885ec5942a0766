package std;

/**
 * This interface acts as a marker to signal that the implementation is thread-safe.
 */
public interface ThreadSafe
{
}
