/*
 * Consumes a V and returns nothing; it may throw E.
 */
package std;

public interface ExceptionalProcedure<V, E extends Throwable>
{
	void apply(V v) throws E;
}
