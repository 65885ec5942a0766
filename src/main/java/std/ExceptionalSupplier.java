/*
 * Supplies a T and may throw E while doing so.
 */
package std;

public interface ExceptionalSupplier<T, E extends Throwable>
{
	T supply() throws E;
}
