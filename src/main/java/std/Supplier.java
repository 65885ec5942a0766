package std;

/**
 * Provider interface to provide a function performing very specific tasks.
 *
 * @param <T> the type of values to be returned by this {@link Supplier}
 */
public interface Supplier<T>
{
  /**
   * Gets a result.
   *
   * @return a result
   */
  T get();
}
